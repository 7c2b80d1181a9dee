/*
 * Writes a CSV download. responseSetProperties sets the content type and the attachment header,
 * and doExport writes the whole file to the given stream. Call responseSetProperties before
 * anything is written, because headers set after the response is committed have no effect.
 */
package io.valrirex.scan.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * CSV导出
 */
public class ExportCSVUtil {

    /**
     * 设置下载响应头，文件名为 fileName + 导出时间 + .csv
     */
    public static void responseSetProperties(String fileName, HttpServletResponse response) throws IOException {
        // URL-encoding keeps non-ASCII file names valid in the header; URLEncoder writes a space
        // as '+'.
        String name = URLEncoder.encode(fileName + DateUtil.formatData(new Date(), "yyyyMMddHHmmss") + ".csv", "UTF-8");
        response.setContentType("text/csv;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Content-Disposition", "attachment;filename=" + name);
    }

    /**
     * 先写标题行，再按mapKey中逗号分隔的字段顺序逐行写出数据
     */
    public static void doExport(List<Map<String, Object>> dataList, String title, String mapKey, OutputStream os) throws IOException {
        StringBuilder builder = new StringBuilder(title).append("\n");
        String[] keys = mapKey.split(",");
        if (dataList != null) {
            for (Map<String, Object> data : dataList) {
                for (int i = 0; i < keys.length; i++) {
                    Object value = data.get(keys[i]);
                    // Cells are written unquoted through toString, and a missing or null value
                    // gives an empty cell: keys "a,b" with the row {b=1} produce ",1".
                    builder.append(i == 0 ? "" : ",").append(value == null ? "" : value);
                }
                builder.append("\n");
            }
        }
        // The whole file is built in memory and written in one go as UTF-8 with no byte order
        // mark; a null dataList yields only the title line.
        os.write(builder.toString().getBytes(StandardCharsets.UTF_8));
        os.flush();
    }
}
