package io.valrirex.scan;

import com.alibaba.fastjson.JSONObject;

import io.valrirex.scan.utils.sha3.Sha3Util;

import java.util.Arrays;
import java.util.List;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The program as ScanApplication starts it, on a random port, against the stand-ins and sample
 * data that stubs/start serves.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = ScanApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ScanTestBase {
    protected static final String A1 = "bcbtestQ76Ao8wv8hiP4QgijgHTuZNKPyQJe3dmp";
    protected static final String A2 = "bcbtest51EiCDK2E7uWZGDL9ubbC1G4kcdsogRGM";
    protected static final String A3 = "bcbtestJfFr5HKg3cRwVKLo5JzP3NZkr1dWbvsB2";
    /** Holds tokens on the node but has no balance rows in the sample. */
    protected static final String A4 = "bcbtestcqJTfEw74nZCbNoxWZRFtYPxke2bSk6c";
    protected static final String BCB = "bcbtestHwF8F16QrKipxWxbNkQBAjyQ2a8qu74fU";
    protected static final String TT = "bcbtestQCH9wmciTdqxh2RPsY4y2MBvShSVbmSjZ";
    /** A reward address. */
    protected static final String V1 = "bcbtestLD6XxXd1a2hCKreKgqf8kvCZ4vFXjJ1p7";
    protected static final String NODE = "http://127.0.0.1:26657";

    @Autowired
    protected TestRestTemplate rest;

    /** The id of sample transaction "tx-N". */
    protected static String tx(String name) {
        return Sha3Util.txHash(name);
    }

    protected JSONObject get(String url) {
        return JSONObject.parseObject(rest.getForObject(url, String.class));
    }

    protected JSONObject post(String url, String... nameValues) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            form.add(nameValues[i], nameValues[i + 1]);
        }
        return JSONObject.parseObject(rest.postForObject(url, form, String.class));
    }

    /** The lines of a CSV download. */
    protected List<String> csv(String url) {
        return Arrays.asList(rest.getForObject(url, String.class).split("\n"));
    }
}
