/*
 * Metric description produced by MetricMapper from a guideline; TestService.getTest reuses its
 * applicability, license and creator, and BenchmarkService refers to metrics by guideline id.
 */
package eu.zenlabex.zenlabex_ostrails_api.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Metric {
    private String identifier;
    private String uri;
    private String title;
    private String description;
    private String isApplicableFor;
    private String license;
    private String keywords;
    private String fairPrinciple;
    private List<String> creator;
    private String endpointURL;
    private List<String> test;
}
