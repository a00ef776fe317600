package eu.zenlabex.zenlabex_ostrails_api.service;

import eu.dnetlib.validator2.validation.guideline.FairDataProfile;
import eu.dnetlib.validator2.validation.guideline.Guideline;
import eu.zenlabex.zenlabex_ostrails_api.dto.Metric;
import eu.zenlabex.zenlabex_ostrails_api.mapper.MetricMapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MetricService {

    private final FairDataProfile profile = new FairDataProfile();

    /**
     * The FAIR rule ids of the profile's guidelines, in profile order.
     */
    public List<String> listGuidelineIds() {
        return profile.getGuidelines().stream().map(Guideline::getFairRuleId).toList();
    }

    /**
     * Null when no guideline has this id.
     */
    public Metric getMetric(String metricId) {
        Guideline guideline = profile.getGuideline(metricId);
        return guideline == null ? null : MetricMapper.toMetric(guideline);
    }
}
