/*
 * One advice for a failed test, pointing through specifiedBy to the guidance behind it.
 */
package eu.zenlabex.zenlabex_ostrails_api.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Advice {
    private String id;
    private String label;
    private String description;
    private List<String> relatedResources;
    private GuidanceElement specifiedBy;
}
