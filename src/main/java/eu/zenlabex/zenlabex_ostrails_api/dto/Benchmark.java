/*
 * Benchmark description; BenchmarkService sets title, description, license, creator and the
 * guideline ids as associated metrics.
 */
package eu.zenlabex.zenlabex_ostrails_api.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Benchmark {
    private String identifier;
    private String uri;
    private String title;
    private String description;
    private String license;
    private List<String> creator;
    private List<String> associatedMetric;
}
