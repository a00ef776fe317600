/*
 * Holds a license IRI in id, set by TestService on every result.
 */
package eu.zenlabex.zenlabex_ostrails_api.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class License {
    private String id;
}
