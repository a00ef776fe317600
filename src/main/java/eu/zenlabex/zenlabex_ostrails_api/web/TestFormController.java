/*
 * Serves a hidden form page that lists one test URL per guideline id, and the endpoint its form
 * posts to. The page gets absolute URLs of the form {context path}/tests/{id} under the model key
 * "testUrls". On submit, the last path segment of the chosen URL is taken as the test id and
 * passed, with the resource identifier, to the test service. The result is returned as JSON, and
 * any exception becomes a 400 with an error message.
 */
package eu.zenlabex.zenlabex_ostrails_api.web;

import eu.zenlabex.zenlabex_ostrails_api.dto.TestResult;
import eu.zenlabex.zenlabex_ostrails_api.service.TestService;

import io.swagger.v3.oas.annotations.Hidden;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Hidden
@Controller
public class TestFormController {
    
    @Autowired
    TestService testService;
    private final RestTemplate restTemplate = new RestTemplate();
    Logger log = LogManager.getLogger(TestFormController.class);

    @GetMapping("/forms/tests")
    public String showTestEndpoints(Model model) {
        // The view receives the URLs under "testUrls", not "endpoints" as on the other form pages.
        List<String> testUrls = testService.listGuidelineIds().stream()
                .map(id -> ServletUriComponentsBuilder.fromCurrentContextPath()
                        .path("/tests/").path(id).toUriString())
                .toList();
        model.addAttribute("testUrls", testUrls);
        return "forms/tests";
    }

    @PostMapping("/forms/tests/submit")
    @ResponseBody
    public ResponseEntity<?> postToTest(
            @RequestParam String endpoint,
            @RequestParam String resource_identifier) {

        System.out.println("endpoint " + endpoint);
        System.out.println("resource_identifier " + resource_identifier);


        try {
            String testId = extractLastPathSegment(endpoint);
            // The test id comes first and the resource identifier second, the reverse of the order
            // used in the benchmark service's validate call.
            TestResult result = testService.validate(testId, resource_identifier);

            // A null result still answers 200, with a message and the test id under the key
            // "testId".
            if (result == null) {
                return ResponseEntity.ok(Map.of(
                        "message", "No results returned for this test.",
                        "testId", testId
                ));
            }
            return ResponseEntity.ok(result);
        } catch (IllegalArgumentException e) {
            // Covers malformed URLs from URI.create and the segment checks in
            // extractLastPathSegment.
            return ResponseEntity.badRequest().body(Map.of("error", e.getMessage()));
        } catch (Exception e) {
            return ResponseEntity.badRequest().body(Map.of("error", "Validation failed: " + e.getMessage()));
        }
    }

    private String extractLastPathSegment(String endpoint) {
        URI uri = URI.create(endpoint);
        String path = uri.getPath();
        if (path == null || path.isBlank()) {
            throw new IllegalArgumentException("Invalid endpoint (no path).");
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int idx = path.lastIndexOf('/');
        if (idx < 0 || idx == path.length() - 1) {
            throw new IllegalArgumentException("Invalid endpoint (cannot extract testId).");
        }
        String testId = path.substring(idx + 1);
        // Reached when the segment is only whitespace, such as "/tests/%20", because getPath
        // returns the decoded path.
        if (testId.isBlank()) {
            throw new IllegalArgumentException("A valid testId is expected.");
        }
        return testId;
    }
}
