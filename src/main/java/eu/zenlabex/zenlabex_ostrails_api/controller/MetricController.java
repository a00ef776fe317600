/*
 * Serves metric descriptions over HTTP: a list of metric URLs and a single metric as RDF. The
 * single-metric handler fetches from MetricService and returns 404 on null. Otherwise it fills in
 * absolute URIs from the request, links the metric to the same id under /tests/, and serializes it
 * as Turtle or JSON-LD depending on the Accept header.
 */
package eu.zenlabex.zenlabex_ostrails_api.controller;

import eu.zenlabex.zenlabex_ostrails_api.dto.Metric;
import eu.zenlabex.zenlabex_ostrails_api.mapper.RDFMapper;
import eu.zenlabex.zenlabex_ostrails_api.service.MetricService;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/metrics")
@Tag(name = "Metrics API")
public class MetricController {

    final private Logger log = LogManager.getLogger(getClass());

    @Autowired
    MetricService metricService;
    RDFMapper rdfMapper = new RDFMapper();

    @GetMapping(value = "/")
    public ResponseEntity<List<String>> listMetricEndpoints(HttpServletRequest request){
        return ResponseEntity.ok(metricService.listGuidelineIds().stream().map(guideline -> request.getRequestURL().toString() + guideline).collect(Collectors.toList()));
    }

    @GetMapping(value = "/{metricId}", produces = {
            "application/ld+json",
            "text/turtle"
    })
    public ResponseEntity<String> getMetric(@PathVariable String metricId,
                                          HttpServletRequest request) {
        Metric metric = metricService.getMetric(metricId);
        if (metric == null) {
            return ResponseEntity.notFound().build();
        }

        // Populate URIs
        metric.setUri(request.getRequestURL().toString());
        metric.setIdentifier(request.getRequestURL().toString());
        metric.setTest(Arrays
                .asList(request.getRequestURL().toString().replaceFirst("/metrics/(?=[^/]*$)", "/tests/")));

        // Determine response format
        String accept = request.getHeader(HttpHeaders.ACCEPT);
        // Turtle is chosen only when Accept contains text/turtle; otherwise, including when there
        // is no header, the response is JSON-LD.
        if (accept != null && accept.contains("text/turtle")) {
            String body = rdfMapper.toTurtle(metric);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("text/turtle"))
                    .body(body);
        } else {
            String body = rdfMapper.toJsonLd(metric);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("application/ld+json"))
                    .body(body);
        }
    }

}
