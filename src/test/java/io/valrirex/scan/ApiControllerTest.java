/*
 * Checks the public API end to end. Each test calls one endpoint through the base class helpers
 * and compares the parsed JSON with values from the sample data. Failures show up in the reply's
 * code field, which is 1 or 500 depending on the endpoint, or in the text placed in data.
 * Transaction ids come from tx, which hashes a sample name with Sha3Util.txHash.
 */
package io.valrirex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.domain.bean.api.RpcBean;
import io.valrirex.scan.utils.sha3.Sha3Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;

public class ApiControllerTest extends ScanTestBase {

    @Test
    public void lastBlockComesFromRedis() {
        // 30 is the top sample height; SchedulerTest finds the same height at the head of the
        // cached block list.
        assertEquals(30L, get("/api/v1/blocks/lastblock").getJSONObject("data").getLongValue("lastblock"));
    }

    @Test
    public void blockHashOfHeight() {
        // The height is a path segment, and the hash is compared as the full 0x-prefixed text in
        // data.blockHash.
        assertEquals("0x473ae6f80e73bd717a6c1afa74ede04c86236d6c1c8a6faaf5f33b80ca640d55",
                get("/api/v1/blocks/blockhash/5").getJSONObject("data").getString("blockHash"));
    }

    @Test
    public void blockDataListsTransactionsWithContractNamesAndFeeByType() {
        // Block 26 holds two transactions, one for each contract, and the fee of each is compared
        // as text.
        JSONArray records = get("/api/v1/blocks/blockdata/26").getJSONObject("data").getJSONArray("records");
        assertEquals(2, records.size());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < records.size(); i++) {
            names.add(records.getJSONObject(i).getString("contractName"));
            assertEquals("2500000", records.getJSONObject(i).getString("fee"));
        }
        assertEquals(new HashSet<>(Arrays.asList("BCB", "TT")), names);
        // feeType 1 shows the transaction fee instead of the fee
        assertEquals("500000000", get("/api/v1/blocks/blockdata/25").getJSONObject("data").getJSONArray("records").getJSONObject(0).getString("fee"));
    }

    @Test
    public void txDataWithItsBlock() {
        // tx-1 must come back with its amount as plain integer text, its block number 24 and its
        // contract name.
        JSONObject data = get("/api/v1/txs/data/" + tx("tx-1")).getJSONObject("data");
        assertEquals("1000000000000", data.getString("amount"));
        assertEquals(24L, data.getLongValue("blockNumber"));
        assertEquals("BCB", data.getString("contractName"));
        // An unknown id comes back inside the JSON reply with code 1 rather than as an HTTP error.
        assertEquals(1, get("/api/v1/txs/data/0xdead").getIntValue("code"));
    }

    @Test
    public void txStatusIsOneOnlyForSuccess() {
        // The status is hex text, "0x1" for tx-1 and "0x0" for tx-5, while an unknown id here
        // answers with code 500 rather than 1.
        assertEquals("0x1", get("/api/v1/txs/status/" + tx("tx-1")).getJSONObject("data").getString("status"));
        assertEquals("0x0", get("/api/v1/txs/status/" + tx("tx-5")).getJSONObject("data").getString("status"));
        assertEquals(500, get("/api/v1/txs/status/0xdead").getIntValue("code"));
    }

    @Test
    public void baseTokenBalance() {
        assertEquals("99894780000", get("/api/v1/addrs/balance/" + A1).getJSONObject("data").getString("balance"));
        // The trailing x makes the address unknown, and the balance then reads "0" instead of an
        // error.
        assertEquals("0", get("/api/v1/addrs/balance/" + A4 + "x").getJSONObject("data").getString("balance"));
    }

    @Test
    public void singleTokenBalance() {
        // This balance is compared as "9750.0", while the node-backed balance in
        // oneTokenBalanceFromTheNode reads "9750".
        assertEquals("9750.0", get("/api/v1/addrs/token_balance/single/" + TT + "/" + A1).getJSONObject("data").getString("balance"));
    }

    @Test
    public void broadcastReturnsTheHashOrTheNodeRefusal() {
        // A random raw text keeps the first broadcast new on every run, and the identical second
        // one must be refused with the node's message in data.
        String raw = "tx-" + UUID.randomUUID();
        assertEquals(Sha3Util.txHash(raw), post("/api/v1/txs/broadcast_raw_data", "rawTransData", raw).getJSONObject("data").getString("txHash"));
        JSONObject again = post("/api/v1/txs/broadcast_raw_data", "rawTransData", raw);
        assertEquals(500, again.getIntValue("code"));
        assertEquals("tx already exists in cache", again.getString("data"));
        // An empty rawTransData is refused, and the reason is returned as text in data.
        assertEquals("tx is empty", post("/api/v1/txs/broadcast_raw_data", "rawTransData", "").getString("data"));
    }

    @Test
    public void proxyForwardsJsonRpcToTheNode() {
        JSONObject data = post("/api/v1/proxy", "jsonStr", "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"method\":\"status\",\"params\":{}}").getJSONObject("data");
        // The check is a lower bound rather than equality, read from result.sync_info of the
        // forwarded status call.
        assertTrue(data.getJSONObject("result").getJSONObject("sync_info").getLongValue("latest_block_height") >= 30);
        // An empty jsonStr gives code 1.
        assertEquals(1, post("/api/v1/proxy", "jsonStr", "").getIntValue("code"));
    }

    @Test
    public void nonceIsTheHighestSent() {
        // The nonce is compared as text.
        assertEquals("2", get("/api/v1/addrs/nonce/" + A1).getJSONObject("data").getString("nonce"));
    }

    @Test
    public void contractFromRedis() {
        assertEquals("TT", get("/api/v1/contract/" + TT).getJSONObject("data").getString("symbol"));
        // An unknown contract address gives code 1.
        assertEquals(1, get("/api/v1/contract/nothing").getIntValue("code"));
    }

    @Test
    public void transfersOfOneTokenNameTheToken() {
        // A1's transfers filtered to contract TT, first page of at most 10.
        JSONArray records = get("/api/v1/txs/" + A1 + "?conAddr=" + TT + "&page=1&count=10").getJSONObject("data").getJSONArray("records");
        assertEquals(2, records.size());
        for (int i = 0; i < records.size(); i++) {
            assertEquals("TT", records.getJSONObject(i).getString("contractName"));
        }
        // Order matters: tx-5 must come before tx-2.
        assertEquals(tx("tx-5"), records.getJSONObject(0).getString("txid"));
        assertEquals(tx("tx-2"), records.getJSONObject(1).getString("txid"));
    }

    @Test
    public void allBalancesFromTheNode() {
        // Here data is an array with one row per token, not an object.
        JSONArray data = get("/api/v1/address/allbalance/" + A1).getJSONArray("data");
        assertEquals(2, data.size());
        for (int i = 0; i < data.size(); i++) {
            JSONObject row = data.getJSONObject(i);
            // BCB and TT rows are told apart by conAddr; TT's balance has no decimal part here.
            assertEquals(BCB.equals(row.getString("conAddr")) ? "99894780000" : "9750", row.getString("balance"));
        }
        // An address without tokens gets a text message in data instead of an array.
        assertEquals("该地址不存在代币", get("/api/v1/address/allbalance/unknown").getString("data"));
    }

    @Test
    public void proxy2ForwardsTheBoundBody() {
        // The RpcBean is posted as a JSON body, not as a form, so this calls rest directly instead
        // of the post helper.
        RpcBean rpc = new RpcBean();
        rpc.setJsonrpc("2.0");
        rpc.setId("7");
        rpc.setMethod("genesis");
        rpc.setParams(Collections.emptyMap());
        JSONObject data = JSONObject.parseObject(rest.postForObject("/api/v1/proxy2", rpc, String.class)).getJSONObject("data");
        // The chain id sits in result.genesis.chain_id of the forwarded reply.
        assertEquals("bcbtest", data.getJSONObject("result").getJSONObject("genesis").getString("chain_id"));
    }

    @Test
    public void genesisChainId() {
        // post with no name-value pairs sends an empty form.
        assertEquals("bcbtest", post("/api/v1/genesis/chainid").getJSONObject("data").getString("chain_id"));
    }

    @Test
    public void tokensTheNodeListsForTheAddress() {
        // Compared as sets, so the order in which the node lists the tokens does not matter.
        JSONArray data = get("/api/v1/address/contract/" + A1).getJSONArray("data");
        Set<String> contracts = new HashSet<>();
        for (int i = 0; i < data.size(); i++) {
            contracts.add(data.getJSONObject(i).getString("conAddr"));
        }
        assertEquals(new HashSet<>(Arrays.asList(BCB, TT)), contracts);
    }

    @Test
    public void oneTokenBalanceFromTheNode() {
        // Compared as "9750" with no decimal part, unlike singleTokenBalance.
        assertEquals("9750", get("/api/v1/balance/" + A1 + "/" + TT).getJSONObject("data").getString("balance"));
    }
}
