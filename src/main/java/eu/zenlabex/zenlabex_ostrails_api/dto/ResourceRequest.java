/*
 * Request body for running a test or benchmark; Jackson binds the JSON key resource_identifier to
 * the Java field.
 */
package eu.zenlabex.zenlabex_ostrails_api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResourceRequest {

    @JsonProperty("resource_identifier")
    private String resourceIdentifier;

    public String getResourceIdentifier() {
        return resourceIdentifier;
    }

    public void setResourceIdentifier(String resourceIdentifier) {
        this.resourceIdentifier = resourceIdentifier;
    }
}
