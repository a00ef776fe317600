/*
 * Serves a hidden form page listing one absolute URL per guideline id, of the form {context
 * path}/metrics/{id}. The URLs are built from the current request and passed to the forms/metrics
 * view as "endpoints".
 */
package eu.zenlabex.zenlabex_ostrails_api.web;

import eu.zenlabex.zenlabex_ostrails_api.service.MetricService;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Hidden
@Controller
public class MetricsFormController {

    @Autowired
    MetricService metricService;
    private static final Logger log = LogManager.getLogger(MetricsFormController.class);

    @GetMapping("/forms/metrics")
    public String showMetricsPage(Model model) {
        // The URLs appear in the order the service returns the ids. Each id is appended as a path
        // segment after /metrics/.
        List<String> endpoints = metricService.listGuidelineIds().stream()
                .map(guideline -> ServletUriComponentsBuilder.fromCurrentContextPath()
                        .path("/metrics/").path(guideline).toUriString())
                .toList();
        model.addAttribute("endpoints", endpoints);
        return "forms/metrics";
    }

}
