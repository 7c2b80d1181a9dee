/*
 * Holds one page of rows together with the total row count.
 */
package io.valrirex.scan.domain.bean;

import java.util.List;

import lombok.Data;

/**
 * 分页结果：当前页数据与总条数
 */
@Data
public class Pager {
    private List<?> list;
    private long totalCount;
}
