/*
 * Outcome of one guideline on one record: value pass or fail, completion the 0–100 score, log the
 * errors, suggestions only on failure.
 */
package eu.zenlabex.zenlabex_ostrails_api.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class TestResult {
    private String id;
    private String identifier;
    private String title;
    private String description;
    private License license;
    private String value;
    private int completion;
    private String log;
    private String endpointURL;
    private List<Advice> suggestions;
}
