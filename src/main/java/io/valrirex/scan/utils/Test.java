/*
 * Checks a fixed list of address and expected-amount pairs against balances reported by a node,
 * printing only the entries that disagree. Each address is put into an abci_query URL and fetched
 * with HttpClient. The reply's result.response.value field is Base64-decoded into a second JSON
 * document, and its balance, scaled down by 10^9, is compared with the expected amount. Entries
 * run in list order, one request at a time. One counter, advanced only on a completed comparison,
 * labels the mismatches that are printed.
 */
package io.valrirex.scan.utils;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class Test {

    /**
     * Takes no arguments. The node address comes from the valrirex.bcbchain.urls system property,
     * and output goes to standard out and, for failures, standard error.
     */
    public static void main(String args[]) {
        // Each entry is an address, a comma, then an expected amount written as a plain decimal,
        // and each entry ends with a semicolon. The amounts are read later with new BigDecimal, so
        // any fractional digits are kept exactly.
        String s = new StringBuilder()
            .append("bcbtestQ76Ao8wv8hiP4QgijgHTuZNKPyQJe3dmp,99894780000;")
            .append("bcbtest51EiCDK2E7uWZGDL9ubbC1G4kcdsogRGM,87030000;")
            .append("bcbtestJfFr5HKg3cRwVKLo5JzP3NZkr1dWbvsB2,9680000;")
            .append("bcbtestcqJTfEw74nZCbNoxWZRFtYPxke2bSk6c,5260000;")
            .append("bcbtestFNSCzYh5gcdEmvEmEfRzZf4HPwshPtZpD,499999.8052;")
            .append("bcbtestKtqQQG4cVVoy9dVJPjPB8swnAqZqEDjiv,200000;")
            .append("bcbtestMx6J6rtRxkwEJCH3HsAmGdTNTEYFC6yhf,110953.056;")
            .append("bcbtest4UQCXxViukvKj2bcGYz6BH5cf1P7WFzss,110000;")
            .append("bcbtestChPwio4EUHwKFXQwzxnfseUq3Ta5mk2vn,110000;")
            .append("bcbtest5ggpeALGAX4G3MrwQaJQ9gYatZNX1Nh6j,110000;")
            .append("bcbtestPoEkHihpa28tHmD83vWJyA6Jpthz7eTaK,110000;")
            .append("bcbtestJU225wJhMUQPcVxSqcHg2ZjpYPycUk118,110000;")
            .append("bcbtestPfWseMccnXWA7TsWfTQPguP8b7jp3RGwE,110000;")
            .append("bcbtestKyNGdFfFTryrszwZ6DyG6wMN7GgangzEk,100000;")
            .append("bcbtest96tEhZco7mqnJubC9xh9GPX9eGTKsBdhV,99861.13564;")
            .append("bcbtestF37GQ4ampLAR8rYn7k8pNTquozg1jGqXw,98662.466;")
            .append("bcbtestKW8TWoSpHGXnLSqiRZkA1vLRmwa9e1FKs,90900.375;")
            .append("bcbtestEo5TE8dJykB7VJUAarcr6CyS55xaGPwFm,90000;")
            .append("bcbtestC1CUeNd3bwVqXoxCAwhztwXBBrJwEakzN,84831.393;")
            .append("bcbtestPP2y1BiEGeBcjiZQ5uVxbr4CSTdT3HzdX,70000;")
            .append("bcbtestE8iq3HbZkiDh9F9xXxzRCbECNqp1RJf3w,60012.56716;")
            .append("bcbtest5fN5Y1PZwAeU4XoD5sfFbiizTCc8DvFeR,39503.975;")
            .append("bcbtest8epWRZJCB2s5rDXUG9dbKRpsKyaWP91XN,20640.995;")
            .append("bcbtestPvv3tu3WBfiECnTAQ9hJBingN2ptuanEk,20000;")
            .append("bcbtest4Ljk8tKZSd1oFnxr3AAFpX4LrnGYngo2g,20000;")
            .append("bcbtestD3yDsisZ1aRSEXFhr3zDAHJ128ihiKiQY,20000;")
            .append("bcbtestNFmtHgcgHyZhw8cJjNkBzctwWod3jvCTX,20000;")
            .append("bcbtestGddBrtDZooHgJuvjeNstFHfG5wjZXy3RF,20000;")
            .append("bcbtestDnL6XSWpPULJghassmzicAfeKg6bXjDFg,20000;")
            .append("bcbtest3U1hs32eeFJYLEH5or72QMK53NtQ6BXFz,19992.995;")
            .append("bcbtestQB48DtoBxehUxK1aftvxgiYU44AVqAqiB,18998;")
            .append("bcbtestLssCLfnuvjAhgzGU5ftqcydcVY3r9foNd,14231.491;")
            .append("bcbtestCTJALqgfW5ZPmdvzHHz9QUZJQn6QsppRr,10665.523;")
            .append("bcbtest6YNaNgXizzKF2spHZAYwLHA77wrPfVGUT,10510;")
            .append("bcbtestKDfibHR8p67vmtWir3fCLWK7rbfH7zyqy,10000;")
            .append("bcbtestJSc9wHi88sffhkTi6m5hA6tJ5N4BoBbSj,10000;")
            .append("bcbtestAzBa4HjazQEVgJ1tWo1aUTtQdW66BSUnU,10000;")
            .append("bcbtestCQaSySaR1vrT1Maipm4chT1e1gfEji4x6,10000;")
            .append("bcbtest2t2ZJwQTdDgQ8iM3jRN1NZpL3iCuwwhGw,10000;")
            .append("bcbtestFP3UXG2Aznr5JrssEogPLMajKJ9NKAr9C,10000;")
            .append("bcbtestHJcp14qLJZ9bdMXJwdVd62eMh1XHjwpLa,10000;")
            .append("bcbtestMCeicUhf4GyxovWu1kkMe5SXcaNBGa5GL,10000;")
            .append("bcbtest4foH2QG2mjuaFivs3uMYFyPkXJJQe3Uwm,10000;")
            .append("bcbtestEpMh74ZXYduzdBE6uAMmZej8ATYrHp61D,10000;")
            .append("bcbtest9eAtnLFz4xrs5c7tyRdbtccbEa5sx4kpw,10000;")
            .append("bcbtestNow8uXQdHStqVt4dnC5UjBvqh7gcfahwA,10000;")
            .append("bcbtest2MHEqnm8QyUfHJPYKfGmNv2ccXeexfxt8,10000;")
            .append("bcbtestFwjv2kzW5DBFp4huhTgD6HAUwoZtWC5tW,10000;")
            .append("bcbtest4e4qYgCJfxoJGbx223naHLAyP7LFmCFAY,10000;")
            .append("bcbtestPA2QSNNntDF7sS4txPG56M4EAeKrW39Rs,10000;")
            .append("bcbtestPMhvgVEBSFhwtCr6UppV6BPXHU4UkqyQD,10000;")
            .append("bcbtest82KF5sWb2Tz7tq3cJU5M81WdNAHuoDmaX,10000;")
            .append("bcbtestEG853g5WTE9RHB4tqMxiy4SiEfEAT88CU,10000;")
            .append("bcbtestCLDMEqqgLdAFQcZba6y1fBXk18bWRS7Wt,10000;")
            .append("bcbtestBaDvot1df6n9WjbJp7yCXetXiqPXg5r54,10000;")
            .append("bcbtestHyUUbsdAYQATb7ffPqsLzRdjpY36ksFtC,10000;")
            .append("bcbtestLv9VUgwT9kGB39yXS6SRYprrAG5hAVrEn,10000;")
            .append("bcbtest3K6VKjZTQC2UsTPuTWBkBKPG9vsW59HZ6,10000;")
            .append("bcbtestNKNjBNtb2w86meAX2ZPKwqjV8UCbEKstu,10000;")
            .append("bcbtestACwU9Zt4n2bzZRGXR9zWSqMrcNQ4D3up9,10000;")
            .append("bcbtestKhfMfEhoRonZKdkFB6JmHhqPbDqqgBmYP,10000;")
            .append("bcbtest71rCpBzaz8eyzwR8NtiCfvRdThgeWoqfJ,10000;")
            .append("bcbtestDRQMyyascrAqWqERXwvjMdHM4jDG939P4,10000;")
            .append("bcbtest5kJM2HSmUXm4bV62iTqRqiD5BWWgUMZ5L,10000;")
            .append("bcbtest5Du2TnBdw2Bnzq5dq3DJQy9iKRktsF9ts,10000;")
            .append("bcbtest2hrz43cs9t57iMGAaw3Ybfwgu6ZMxSv31,10000;")
            .append("bcbtestLmxJWeGKxhi6qXYGSnwkiYoB5g8RK6bES,10000;")
            .append("bcbtestAWWTUjisGr6U6c3MBJXKWbt2G3goCbsui,10000;")
            .append("bcbtest6tTd1WqRcvyoRR9JRkJySDnreaNAaA5qz,10000;")
            .append("bcbtest43UomUengJrKV9BQBJpD16bfwUfngVCx6,10000;")
            .append("bcbtestPoetVtQ2FvDRxKQby6tUK57HSKTznzP9P,10000;")
            .append("bcbtest33GcMBhB9dofxP2RREMpmXTLQDqMhPKrn,10000;")
            .append("bcbtest5GgnDh6DydM9hjUrP2r2x3Z7YX5DjMASH,10000;")
            .append("bcbtest5216NjyFEEAH5HJKDZdoJKEcE15fPaab3,10000;")
            .append("bcbtestLksxA5BKQKdBHGHvBagsWmr7fheN2g7KH,10000;")
            .append("bcbtestGWRqXeRGwCCEVh9WcMpf8W4B2r58v7EmG,10000;")
            .append("bcbtestHcQc9cmzqQRcbiEC8midmWVv5nfykCtq6,10000;")
            .append("bcbtest491zTYpLYjaWpdnuRgfxMmbxShxLGysze,10000;")
            .append("bcbtestEuKuP5DtuYawJSVDYgLqCDwsKbHPqTw63,10000;")
            .append("bcbtestDbbnBpUQkiZFVB3F4eU3NQzo2PnUwGeVW,10000;")
            .append("bcbtestPFhj5maAtRQP5W1eT8ufMcw28NW8MMJKE,10000;")
            .append("bcbtestKCL9H221tP1tCfmSddX2V8SqM9Hidcj2k,10000;")
            .append("bcbtestFDYp2ZUEwz76kGeeEzyhzQpEUTdWDEd4t,10000;")
            .append("bcbtest2yAtUYS9YLbjhqTccndFudXJiwi1oeiGx,10000;")
            .append("bcbtestAiBUqB48LBBEktMuTNawxcd1Ev5JvEZss,10000;")
            .append("bcbtestMZp9NYpNVwfT1mtvKWhpNbgyhHYszyu3V,10000;")
            .append("bcbtestLwBpADkU6RBNBikd39RJNg5NCN5KMedx1,10000;")
            .append("bcbtest9vEpGcTiqb3sCYxUJE4WZyFBS5KuYhzJ1,10000;")
            .append("bcbtest9xLrKV8N8VU7bA1wMCGx6sJ1KpjBxTfbe,10000;")
            .append("bcbtestMZDRNv8d4P3j9zzhh8pVyv4FDoR56xtKN,10000;")
            .append("bcbtestK8ivvoGm6fPmu5orYE236fkgBtTzcSC9i,10000;")
            .append("bcbtest3SGQfZ9uK4UaBdKKNmsMcQdhW5jXLmd4C,10000;")
            .append("bcbtestLvxGyCRkXgg2J9wjuJFLUg2SoouFUW6Py,10000;")
            .append("bcbtest7gogFjMFS5WUafvqqTZoix7bcGmAGhpbR,10000;")
            .append("bcbtestJLKNxcxUDgGe3N86wt9W3pvcuGBVNkEp8,10000;")
            .append("bcbtest8Gxn86rSwLU8xSeE6XsPfjgVM3skEmPMc,10000;")
            .append("bcbtestHqynujtnpLXxg8rbeegH6HRryWJCPDHJD,10000;")
            .append("bcbtestPx1uNreWmMzu9mGhpDDyh6B4svpwpfzgz,10000;")
            .append("bcbtestKLfWzMWgm1Z5os52cBr8pPNg4kheidTdy,10000;")
            .append("bcbtest7zQSrnqYdQ32U9VEUSiVA8qQzhG2GJp3o,10000;")
            .append("bcbtest2VDNtWUkGj7FLXmf8BtESLA5jcKRZhLMZ,10000;")
            .append("bcbtestBhuk3WZwagFnPXFR5MjThQGNVXCCtq1Z8,10000;")
            .append("bcbtestAiYvPPMRYNCPd69wkgwst9eNx5huTwFPZ,10000;")
            .append("bcbtestKLd7b8xm2A2hnV2VtXp9YH45Ldkksyhe3,10000;")
            .append("bcbtestLFgUiBsBdHz41Dr4sHp5M5R1siq5gKxkC,10000;")
            .append("bcbtestDXrhTkHENChdH1KL9FHiYe6KFfVk2Sz6v,9996.465;")
            .append("bcbtestNk26y9BB2S3MCfrbT7gbDFKnFXiJmCKxq,9990.694;")
            .append("bcbtestPLYdnqUxQRdyvZ1srF3mMEjgF4V5hgBcF,9698.258;")
            .append("bcbtestFcKFAxizvd6b96QtT5a8pLc46TN1Y1h1F,8829.656;")
            .append("bcbtest6x5MuvXr9idydaEFvgLyBSZJFnbH3UcsQ,8043;")
            .append("bcbtest6oEJ1v5KTLuRRoddgXFGapxr9QFDzq9bi,8000;")
            .append("bcbtest14eayjUm51ZTrUznjZoYu2JqTnmjMrWUw,7918;")
            .append("bcbtestDnBT8MJp3K5WAFgs7qSwCZpf8dGEfMC91,7811;")
            .append("bcbtestNoUQ4MeFaPBQYsyuGFEedZPjdZ6nW3FLh,7806;")
            .append("bcbtest5vwsdQQa2oDgNTjFDryBGJQ86awKM4XhP,7774;")
            .append("bcbtestPzy1Nxgp8sfKV59XgaSrVYUP7rRiRJ5gf,5005.568;")
            .append("bcbtestGFFxgXFpWu2Qh33LssWMZDFa9Wmfa2KYj,5000.32;")
            .append("bcbtestPiMso8scspeDJ9Y5iRavp4Hc2ohvgXkXT,4500;")
            .append("bcbtestP2dd1b3kkEkkQs5BzkxuCN8dxr4DLi4b1,2500;")
            .append("bcbtestHnaQBZ3WNcxnUiSd6ZMiuszzfjrLxG2SF,2400;")
            .append("bcbtest42CL5NRvkvxPqGinqSWRJX2HTqeM5NETv,1500;")
            .append("bcbtestLiobHzcw7kq26ZCodVccPkuMpXVm2qX4u,1000;")
            .append("bcbtestAr2RcVAHAUZmFZ9gRU4D7HDFU7FNYZGq3,989.646;")
            .append("bcbtestEZ7gBAH3SCBW8Kcx5u6yof7NY2RNPU8kY,500;")
            .append("bcbtest4Puath3cx5aro2DyFLmKgVgxJUSaCk5wP,500;")
            .append("bcbtest3vXeoDtjn1JBVPm4PFsCsm7VjiXy7Z16S,366.136;")
            .append("bcbtest2PfRBssz9QRwVXRRUc2PJbWKgHL5yddAw,107.48;")
            .toString();

        // Starts at 1 so that printed labels are one-based. It counts only the entries whose query
        // and comparison finished without an exception.
        int index = 1;
        // String.split drops the empty piece after the final semicolon, so the list holds exactly
        // one element per entry. Arrays.asList returns a fixed-size view, which this loop only
        // reads.
        List<String> addressList = Arrays.asList(s.split(";"));
        for (String entry : addressList) {
            // arr[0] is the address placed in the URL and arr[1] is the expected amount. An entry
            // without a comma would make arr[1] throw, and the catch below absorbs that.
            String[] arr = entry.split(",");
            // %22 is the URL-encoded double quote, so the path sent is wrapped in quotes. Only the
            // address varies between requests; the token part is fixed.
            // The node address can be pointed elsewhere with -Dvalrirex.bcbchain.urls=<node url>.
            String url = System.getProperty("valrirex.bcbchain.urls", "https://testnode.example") + "/abci_query?path=%22/account/ex/"
                        + arr[0]
                        + "/token/bcbtestHwF8F16QrKipxWxbNkQBAjyQ2a8qu74fU%22";
            try {
                // The URL is printed before the request so that a stack trace from the catch can
                // be matched to the entry that caused it.
                System.out.println(url);
                String res=HttpClient.request(url,"GET");
                // If the reply is not JSON, parsing throws. If a key is absent, fastjson returns
                // null and the next chained call fails; both cases end in the catch.
                JSONObject jsonObject= JSONObject.parseObject(res);
                String value=jsonObject.getJSONObject("result").getJSONObject("response").getString("value");
                // The value field is Base64 text. Decoding it gives bytes of a nested JSON
                // document, which are turned into a String with the platform default charset.
                String decoded=new String(Base64.getDecoder().decode(value));
                JSONObject balanceObject=JSONObject.parseObject(decoded);
                // The raw balance is in units of 10^-9. Dividing by a power of ten always
                // terminates, so divide without a MathContext is exact. For example, a raw
                // 110000000000000 becomes 110000.
                BigDecimal balance=balanceObject.getBigDecimal("balance").divide(new BigDecimal("1000000000"));
                BigDecimal expected=new BigDecimal(arr[1]);
                // compareTo ignores scale, so an expected "110000" matches a computed
                // 110000.000000000. equals would report those two as different.
                if(expected.compareTo(balance)!=0){
                    // Prints the running label, the original entry text and the actual balance.
                    // toPlainString keeps exponent notation out of the output.
                    System.out.println(index + "  " + entry+"  "+balance.toPlainString());
                }
                // This line is skipped when anything above throws, so after a failed entry the
                // labels no longer match positions in the list.
                index++;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
