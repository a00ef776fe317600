/*
 * Benchmark run outcome: one TestResult per guideline in hadMember, in profile order.
 */
package eu.zenlabex.zenlabex_ostrails_api.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class TestResultSet {
    private String id;
    private String identifier;
    private List<TestResult> hadMember;
}
