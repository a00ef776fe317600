/*
 * Serves tests over HTTP: it lists test URLs, returns one test as RDF, and runs a test on a
 * resource identifier posted as JSON. TestService supplies the data. The controller stamps
 * absolute URLs taken from the incoming request onto the returned objects and serializes them with
 * RDFMapper as Turtle or JSON-LD, chosen from the Accept header. The GET lookup answers 404 when
 * the service returns null.
 */
package eu.zenlabex.zenlabex_ostrails_api.controller;

import eu.zenlabex.zenlabex_ostrails_api.dto.ResourceRequest;
import eu.zenlabex.zenlabex_ostrails_api.dto.Test;
import eu.zenlabex.zenlabex_ostrails_api.dto.TestResult;
import eu.zenlabex.zenlabex_ostrails_api.mapper.RDFMapper;
import eu.zenlabex.zenlabex_ostrails_api.service.TestService;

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
@RequestMapping("/tests")
@Tag(name = "Tests API")
public class TestController {

    @Autowired
    private TestService testService;
    /**
     * The controller's own instance, not injected, and shared by every request this controller
     * handles.
     */
    RDFMapper rdfMapper = new RDFMapper();

    @GetMapping(value = "/")
    public ResponseEntity<List<String>> listTestEndpoints(HttpServletRequest request){
        return ResponseEntity.ok(testService.listGuidelineIds().stream().map(guideline -> request.getRequestURL().toString() + guideline).collect(Collectors.toList()));
    }

    @GetMapping(value = "/{testId}", produces = {
            "application/ld+json",
            "text/turtle"
    })
    public ResponseEntity<String> getTest(HttpServletRequest request, @PathVariable String testId) {
        Test test = testService.getTest(testId);
        if (test == null) {
            return ResponseEntity.notFound().build();
        }
        // URI and identifier both become the URL the test was fetched from.
        test.setUri(request.getRequestURL().toString());
        test.setIdentifier(request.getRequestURL().toString());

        // Determine response format
        String accept = request.getHeader(HttpHeaders.ACCEPT);
        if (accept != null && accept.contains("text/turtle")) {
            String body = rdfMapper.toTurtle(test);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("text/turtle"))
                    .body(body);
        } else {
            String body = rdfMapper.toJsonLd(test);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("application/ld+json"))
                    .body(body);
        }
    }

    @PostMapping(value = "/{testId}", produces = {
            "application/ld+json",
            "text/turtle"
    })
    public ResponseEntity<String> runTest(HttpServletRequest request, @RequestBody ResourceRequest resource, @PathVariable String testId){

        // The request body is JSON with a resource_identifier field; the test id is passed first
        // and the resource identifier second.
        TestResult testResult = testService.validate(testId, resource.getResourceIdentifier());

        // Populate URIs
        testResult.setId(request.getRequestURL().toString());
        testResult.setIdentifier(request.getRequestURL().toString());

        // Determine response format
        String accept = request.getHeader(HttpHeaders.ACCEPT);
        // Same rule as getTest: Turtle only when Accept contains text/turtle, otherwise JSON-LD.
        if (accept != null && accept.contains("text/turtle")) {
            String body = rdfMapper.toTurtle(testResult);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("text/turtle"))
                    .body(body);
        } else {
            String body = rdfMapper.toJsonLd(testResult);
            return ResponseEntity.ok()
                    .contentType(MediaType.parseMediaType("application/ld+json"))
                    .body(body);
        }
    }


}
