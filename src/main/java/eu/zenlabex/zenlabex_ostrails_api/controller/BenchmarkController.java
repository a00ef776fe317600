/*
 * Serves benchmarks over HTTP: it lists their URLs, returns one benchmark as RDF, and runs a
 * benchmark against a submitted resource. Each handler asks BenchmarkService for data and returns
 * 404 when the service answers null. It then rewrites identifiers into absolute URLs built from
 * the incoming request, picks Turtle or JSON-LD from the Accept header, and serializes the result
 * with RDFMapper. URLs are never stored; they are rebuilt on each request, so they follow whatever
 * host and context path the client used.
 */
package eu.zenlabex.zenlabex_ostrails_api.controller;

import eu.zenlabex.zenlabex_ostrails_api.dto.Benchmark;
import eu.zenlabex.zenlabex_ostrails_api.dto.ResourceRequest;
import eu.zenlabex.zenlabex_ostrails_api.dto.TestResultSet;
import eu.zenlabex.zenlabex_ostrails_api.mapper.RDFMapper;
import eu.zenlabex.zenlabex_ostrails_api.service.BenchmarkService;

import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/benchmarks")
@Tag(name = "Benchmarks API")
public class BenchmarkController {

    @Autowired
    private BenchmarkService benchmarkService;
    /**
     * Created by the controller itself rather than injected, so this instance is not managed by
     * Spring.
     */
    RDFMapper rdfMapper = new RDFMapper();

    @GetMapping(value = "/")
    public ResponseEntity<List<String>> listBenchmarksEndpoints(HttpServletRequest request){
        return ResponseEntity.ok(benchmarkService.listProfileIds().stream().map(profileId -> request.getRequestURL().toString() + profileId).collect(Collectors.toList()));
    }

    @GetMapping(value = "/{benchmarkId}", produces = {
            "application/ld+json",
            "text/turtle"
    })
    public ResponseEntity<String> getBenchmark(HttpServletRequest request, @PathVariable String benchmarkId) {
        Benchmark benchmark = benchmarkService.getBenchmark(benchmarkId);
        if (benchmark == null) {
            return ResponseEntity.notFound().build();
        }
        // Populate URIs
        benchmark.setUri(request.getRequestURL().toString());
        benchmark.setIdentifier(request.getRequestURL().toString());

        List<String> prefixedMetrics = benchmark.getAssociatedMetric().stream()
                .map(metric -> getMetricBaseUrl(request) + metric)
                .collect(Collectors.toList());
        benchmark.setAssociatedMetric(prefixedMetrics);
        // Determine response format
        String accept = request.getHeader(HttpHeaders.ACCEPT);
        // Only an Accept header containing text/turtle selects Turtle; a missing header or any
        // other value gets JSON-LD.
        if (accept != null && accept.contains("text/turtle")) {
            String body = rdfMapper.toTurtle(benchmark);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("text/turtle"))
                    .body(body);
        } else {
            String body = rdfMapper.toJsonLd(benchmark);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("application/ld+json"))
                    .body(body);
        }
    }

    @PostMapping(value = "/{benchmarkId}", produces = {
            "application/ld+json",
            "text/turtle"
    })
    public ResponseEntity<String> runBenchmarkTest(HttpServletRequest request, @RequestBody ResourceRequest resource, @PathVariable String benchmarkId){

        // The service receives the resource identifier and the benchmark id, and answers null for
        // an unknown id.
        TestResultSet testResultSet = benchmarkService.validate(
                resource.getResourceIdentifier(),
                benchmarkId
        );
        // A null result from validate maps to 404 before any setter is called on it.
        if (testResultSet == null) {
            return ResponseEntity.notFound().build();
        }

        // Populate URIs
        testResultSet.setId(request.getRequestURL().toString());
        testResultSet.setIdentifier(request.getRequestURL().toString());

        // Determine response format
        String accept = request.getHeader(HttpHeaders.ACCEPT);
        if (accept != null && accept.contains("text/turtle")) {
            String body = rdfMapper.toTurtle(testResultSet);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("text/turtle"))
                    .body(body);
        } else {
            String body = rdfMapper.toJsonLd(testResultSet);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("application/ld+json"))
                    .body(body);
        }
    }
    private String getMetricBaseUrl(HttpServletRequest request) {
        String requestURL = request.getRequestURL().toString();
        String contextPath = request.getContextPath();
        return requestURL.replace(request.getRequestURI(), contextPath + "/metrics/");
    }


}
