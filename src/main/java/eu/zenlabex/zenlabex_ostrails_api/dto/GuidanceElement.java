/*
 * Guidance behind an advice; TestService fills id, type, title, description and the rule link,
 * leaving version and creation fields unset.
 */
package eu.zenlabex.zenlabex_ostrails_api.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class GuidanceElement {
    private String id;
    private GuidanceType type;
    private String title;
    private String description;
    private String version;
    private String createdBy;
    private String createdDate;
    private List<String> relatedResources;
}
