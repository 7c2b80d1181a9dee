/*
 * Converts coin amounts into unit-scaled or dollar values using exchange rates fetched over HTTP
 * from exchangeUrl and parsed with fastjson. Spring fills the static endpoint and alert fields
 * through the @Value setters, so the static methods depend on this component having been created
 * first. Several lookups store each successful rate in rateCache. When a request fails, they post
 * an alert and fall back to the last cached value or zero. The class also unwraps Base64 payloads
 * nested in JSON results.
 */
package io.valrirex.scan.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Component
public class TransferUtil {


    private static final Logger log = LoggerFactory.getLogger(TransferUtil.class);

    /**
     * Holds the last value computed by btcUsdx_new and starts at zero. A failed refresh returns
     * this stale value instead.
     */
    public static BigDecimal btcUsdx = BigDecimal.ZERO;

    private static Map<String,Object> rateCache = Collections.synchronizedMap(new HashMap<>());



    /**
     * Sent as the appid field of every alert.
     */
    private static String alertApi;

    /**
     * Appended to alertUrl to form the alert endpoint.
     */
    private  static String alertToken;

    private static String alertUrl;

    /**
     * Base address for every rate request; it stays null until Spring calls setExchangeUrl.
     */
    private static String exchangeUrl;

    /**
     * Divides the fee by 10^9, so "2500000000" becomes 2.5 before StringValueUtil.retVal formats
     * it. An empty fee or "0" gives "0". Non-numeric input is logged and replaced by a generic
     * exception, so the cause appears only in the log.
     */
    public static String changeCongToBCB(String fee) throws Exception{
        try {
            if(StringUtils.isEmpty(fee)||fee.equalsIgnoreCase("0")){
                return "0";
            }
            BigDecimal ret = new BigDecimal(fee);
            BigDecimal money = ret.divide(BigDecimal.TEN.pow(9));
            return StringValueUtil.retVal(money.toPlainString());
        } catch (Exception e) {
            log.error("非数字字符串：fee="+fee,e);
        }
        // Reached only when the try block threw.
        throw new Exception("单位转换失败");
    }

    /**
     * 转化为bcb
     * @param fee
     * @return
     */
    public static String changeCongToBCB(String fee,BigDecimal rate) throws  Exception{
        // Same scaling, but the fee is multiplied by rate first: "2000000000" at rate 0.5 gives 1.
        // A null rate fails inside the try and is reported as a conversion failure.
        try {
            if(StringUtils.isEmpty(fee)||fee.equalsIgnoreCase("0")){
                return "0";
            }
            BigDecimal ret = new BigDecimal(fee);
            BigDecimal money = ret.multiply(rate).divide(BigDecimal.TEN.pow(9));
            return StringValueUtil.retVal(money.toPlainString());
        } catch (Exception e) {
            log.error("非数字字符串：fee="+fee,e);
        }
        throw new Exception("单位转换失败");
    }

    /**
     * 到账数量转换为美元
     * @param amount
     * @return
     */
    public static String dollars(String amount) throws Exception{
        // A null or non-numeric amount throws here, outside any catch. Zero and negative amounts
        // give "0". Each call fetches a fresh rate through bcbUsdx, with no cache.
        if (new BigDecimal(amount).compareTo(BigDecimal.ZERO)>0){
            BigDecimal money = new BigDecimal(amount).multiply(bcbUsdx());

            // stripTrailingZeros turns 3.500 into 3.5, and toPlainString keeps the result out of
            // exponent notation.
            return StringValueUtil.retVal(money.stripTrailingZeros().toPlainString());
        }else {
            return "0";
        }
    }

    public static String toDollars(String amount){
        // toBcbUsdx never throws and may return a cached rate. A zero rate makes this return "0"
        // rather than multiplying.
        if (new BigDecimal(amount).compareTo(BigDecimal.ZERO)>0){
            BigDecimal dolar = toBcbUsdx();
            if (dolar.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal money = new BigDecimal(amount).multiply(dolar);

                return StringValueUtil.retVal(money.stripTrailingZeros().toPlainString());
            }
        }
        return "0";
    }

    /**
     * 转换成美元
     * @return
     */
    public static String toDollar(BigDecimal amount,String coinType){
        if (amount.compareTo(BigDecimal.ZERO)>0&&!StringUtils.isEmpty(coinType)){
            if (coinType.equalsIgnoreCase("USDX")){
                return StringValueUtil.retVal(amount.stripTrailingZeros().toPlainString());
            }
            BigDecimal dolar = BigDecimal.ZERO;
            String key = coinType+":toDollar:USDX";

            try {
                // A successful call refreshes the cache even when gainCoinExchange returned zero
                // for an empty reply.
                dolar = gainCoinExchange(coinType,"USDX");
                rateCache.put(key,dolar);
            } catch (Exception e) {
                sendAlertMessage("接口https://exapi.6x.com/exapi/api/invest/investDouble获取币种兑换成美元失败",alertApi,alertToken);
                // Falls back to the last rate stored for this coin, or zero if none was ever
                // stored.
                dolar = rateCache.get(key)==null?BigDecimal.ZERO:(BigDecimal) rateCache.get(key);
                log.error("币种兑换成美元",e);
            }

            if (dolar.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal money = amount.multiply(dolar);

                return StringValueUtil.retVal(money.stripTrailingZeros().toPlainString());
            }
        }
        return "0";
    }



    /**
     * 币种转汇率
     * @param amount 金额
     * @param coinType 币种
     * @return
     * @throws Exception
     */
    public static String dollars(BigDecimal amount,String coinType) throws Exception{
        if (amount.compareTo(BigDecimal.ZERO)>0&&!StringUtils.isEmpty(coinType)){
            if (coinType.equalsIgnoreCase("USDX")){
                return StringValueUtil.retVal(amount.stripTrailingZeros().toPlainString());
            }
            BigDecimal dolar = gainCoinExchange(coinType,"USDX");
            BigDecimal money = amount.multiply(dolar);

            return StringValueUtil.retVal(money.stripTrailingZeros().toPlainString());
        }else {
            return "0";
        }
    }

    /**
     * 到账数量转换为美元
     * @param amount
     * @return
     */
    public static String dollars(String amount,BigDecimal dolar){
        // The caller supplies the rate, so no request is made.
        if (new BigDecimal(amount).compareTo(BigDecimal.ZERO)>0){
            BigDecimal money = new BigDecimal(amount).multiply(dolar);

            return StringValueUtil.retVal(money.stripTrailingZeros().toPlainString());
        }else {
            return "0";
        }
    }


    /**
     * 获取美元兑BCB
     * @return
     */
    public static BigDecimal toBcbUsdx(){
        BigDecimal money = BigDecimal.ZERO;
        String key = "toBcbUsdx";
        try {
            // The reply's "obj" array is scanned for the entry whose key is usdx, and its exchange
            // value is taken. An empty array returns zero without touching the cache. An entry
            // lacking a key field throws, which sends the call down the fallback path.
            String ret = HttpClient.request(exchangeUrl+"/exapi/api/invest/investSingle?code=bcb","GET");
            JSONObject obj = JSONObject.parseObject(ret);
            JSONArray datas = obj.getJSONArray("obj");
            if (datas==null||datas.isEmpty()){
                return money;
            }
            for (int i=0;i<datas.size();i++){
                JSONObject object = datas.getJSONObject(i);
                if (object.getString("key").equalsIgnoreCase("usdx")){
                    money = object.getBigDecimal("exchange");
                    rateCache.put(key,money);
                    break;
                }
            }
            return money;
        } catch (Exception e) {
            sendAlertMessage("接口https://exapi.6x.com/exapi/api/invest/investSingle?code=bcb汇率获取失败",alertApi,alertToken);
            money = rateCache.get(key)==null?BigDecimal.ZERO:(BigDecimal) rateCache.get(key);
            log.error("汇率获取失败",e);
        }
        return money;
    }


    /**
     * 获取bcb兑美元
     * @return
     * @throws Exception
     */
    public static BigDecimal bcbUsdx() throws Exception{
        // Performs the same usdx lookup as toBcbUsdx, but without the cache; any failure is
        // rethrown to the caller.
        BigDecimal money = BigDecimal.ZERO;
        try {
            String ret = HttpClient.request(exchangeUrl+"/exapi/api/invest/investSingle?code=bcb","GET");
            JSONObject obj = JSONObject.parseObject(ret);
            System.out.println(obj.toJSONString());
            JSONArray datas = obj.getJSONArray("obj");
            if (datas==null||datas.size()<=0){
                return money;
            }
            for (int i=0;i<datas.size();i++){
                JSONObject object = datas.getJSONObject(i);
                if (object.getString("key").equalsIgnoreCase("usdx")){
                    System.out.println("==="+object.toJSONString());
                    money = object.getBigDecimal("exchange");
                    break;
                }
            }
        } catch (Exception e) {
            log.error("汇率获取失败",e);
            throw new Exception("汇率获取失败");

        }
        return money;
    }


    /**
     * K线图数据
     * @return
     * @throws Exception
     */
    public static Map<String,Object> klinedata() throws Exception{
        // Picks the BCB_USDX entry from the market list, then stores its price, its rise-and-fall
        // figure, and the BCB-to-BTC rate. The map is cached under "BCB_USDX". If no entry
        // matches, an empty map is returned and the cache is left unchanged.
        Map<String,Object> map = new HashMap<>();
        try {
            String ret = HttpClient.request(exchangeUrl+"/exapi/api/klinevtwo/index","GET");
            JSONArray jsonArray = JSONArray.parseArray(ret);
            for (int i=0;i<jsonArray.size();i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.getString("coinCode").equalsIgnoreCase("BCB_USDX")){
                    map.put("price",obj.getString("currentExchangPrice"));
                    map.put("rate",obj.getString("RiseAndFall"));
                    map.put("money",gainCoinExchange("BCB","BTC"));
                    rateCache.put("BCB_USDX",map);
                    break;
                }
            }
        } catch (Exception e) {
            log.info("交易行情获取失败",e);
            // A failure anywhere, including the nested rate call, discards the partly built map.
            // The cached map is returned instead, or an exception if nothing was ever cached.
            map = rateCache.get("BCB_USDX")==null?null:(HashMap<String,Object>) rateCache.get("BCB_USDX");
            if (map == null){
                throw new Exception("交易行情获取失败");
            }
        }
        return map;
    }

    /**
     * 动态刷新btcusdx 价格
     * @param val
     * @return
     */
    public static BigDecimal btcUsdx_new(BigDecimal val){
        BigDecimal money = BigDecimal.ZERO;

        try {

            BigDecimal usdx = gainCoinExchange("BTC", "USDX");
            // Rounds to three places with HALF_DOWN: val 1 at rate 1.0005 gives 1.0005, which
            // becomes 1.000.
            money = val.multiply(usdx).setScale(3, RoundingMode.HALF_DOWN);
            btcUsdx=  money;
            return money;
        } catch (Exception e) {
            log.info("====获取btc美元价格失败====");
            // Returns the previous successful result, which is zero before any refresh has
            // succeeded.
            return btcUsdx;
        }


    }

    public static BigDecimal btcUsdx(){
        try {
            // Chains two rates, BCB to BTC and then BTC to USDX. Any failure yields zero and
            // leaves the static btcUsdx field unchanged.
            BigDecimal btc = gainCoinExchange("BCB","BTC");
            BigDecimal usdx = gainCoinExchange("BTC","USDX");
            return btc.multiply(usdx).setScale(3, RoundingMode.HALF_DOWN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BigDecimal.ZERO;
    }

    /**
     * 币种转换汇率
     * @param in
     * @param out
     * @return
     * @throws Exception
     */
    public static BigDecimal gainCoinExchange(String in,String out) throws Exception{
        // The coin codes are concatenated into the query string unencoded. A reply whose "obj" is
        // missing or empty gives zero.
        String ret = HttpClient.request(exchangeUrl+"/exapi/api/invest/investDouble?currencyIn="+in+"&currencyOut="+out,"GET");
        JSONObject obj = JSONObject.parseObject(ret);
        JSONObject _obj = obj.getJSONObject("obj");
        if (ObjectUtils.isEmpty(_obj)){
            return BigDecimal.ZERO;
        }
        return _obj.getBigDecimal("exchange");
    }

    /**
     * 结果集
     * @param ret
     * @return
     * @throws Exception
     */
    public static String resultString(String ret) throws Exception{
        JSONObject retObj = JSONObject.parseObject(ret);
        // Expects the path result.response.value. If any level is missing, a NullPointerException
        // reaches the caller.
        String encodeString = retObj.getJSONObject("result").getJSONObject("response").getString("value");
        return decodeString(encodeString);
    }

    /**
     * base64位
     * @param encodeStr
     * @return
     * @throws Exception
     */
    public static String decodeString(String encodeStr) throws Exception{
        String ret = "";
        // Null or empty input returns "". The basic decoder rejects URL-safe or line-wrapped
        // Base64 with IllegalArgumentException.
        if (!StringUtils.isEmpty(encodeStr)){
            Base64.Decoder decoder = Base64.getDecoder();
            ret = new String(decoder.decode(encodeStr),"UTF-8");
            return ret;
        }
        return ret;
    }

    /**
     * Instance setters write static fields, which lets the static helpers read Spring properties
     * once the bean exists.
     */
    @Value("${valrirex.bcbchain.alertApi}")
    public void setAlertApi(String alertApi) {
        TransferUtil.alertApi = alertApi;
    }

    @Value("${valrirex.bcbchain.alertToken}")
    public void setAlertToken(String alertToken) {
        TransferUtil.alertToken = alertToken;
    }

    @Value("${valrirex.bcbchain.alertUrl}")
    public void setAlertUrl(String alertUrl) {
        TransferUtil.alertUrl = alertUrl;
    }

    @Value("${valrirex.bcbchain.exchangeUrl}")
    public void setExchangeUrl(String exchangeUrl) {
        TransferUtil.exchangeUrl = exchangeUrl;
    }

    /**
     * 发送告警信息
     * @param message
     */
    private static void sendAlertMessage(String message, String appId,String token) {
        // A new SimpleDateFormat is created on each call because the class is not thread-safe. The
        // timestamp becomes both the time field and the prefix of the message.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String url = TransferUtil.alertUrl+token;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("appid",appId);
        jsonObject.put("group","");
        jsonObject.put("module","");
        jsonObject.put("level","error");

        String data = format.format(new Date());
        jsonObject.put("message",StringValueUtil.appendString(data,":",message));
        jsonObject.put("time",data);
        JSONArray array = new JSONArray();
        array.add(jsonObject);
        try {
            // The alert is posted as a one-element JSON array to alertUrl plus the token. Failures
            // are only printed, so a broken alert channel cannot interrupt the rate fallback that
            // follows.
            HttpClient.postJson(array.toJSONString(), url, null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
