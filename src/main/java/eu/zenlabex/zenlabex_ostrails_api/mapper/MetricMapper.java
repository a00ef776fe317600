/*
 * Builds a Metric DTO from a validator Guideline, copying its text fields and adding fixed
 * applicability, license and creator values.
 */
package eu.zenlabex.zenlabex_ostrails_api.mapper;

import eu.dnetlib.validator2.validation.guideline.Guideline;
import eu.zenlabex.zenlabex_ostrails_api.dto.Metric;

import java.util.Arrays;

public class MetricMapper {

    /**
     * The guideline's rule id feeds both identifier and fairPrinciple, so RDFMapper uses one value
     * for the subject IRI and the dqv:inDimension suffix.
     */
    public static Metric toMetric(Guideline guideline) {
        return Metric.builder()
                .title(guideline.getName())
                .description(guideline.getDescription())
                .identifier(guideline.getFairRuleId())
                .isApplicableFor("https://schema.org/Dataset")
                .license("http://creativecommons.org/licenses/by/4.0/")
                .keywords(guideline.getFairPrinciples())
                .fairPrinciple(guideline.getFairRuleId())
                .creator(Arrays.asList("https://orcid.org/0000-0000-0000-0000"))
                .uri(guideline.getLink())
                .build();
    }

}
