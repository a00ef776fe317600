/*
 * Serves a hidden form page for running benchmarks and the endpoint its form submits to. The page
 * lists one absolute URL per profile id, of the form {context path}/benchmarks/{id}. On submit,
 * the chosen URL is reduced to its last path segment, which is passed with the resource identifier
 * to the benchmark service. The result is returned as JSON, and any exception becomes a 400 with
 * an error message.
 */
package eu.zenlabex.zenlabex_ostrails_api.web;

import eu.zenlabex.zenlabex_ostrails_api.dto.TestResultSet;
import eu.zenlabex.zenlabex_ostrails_api.service.BenchmarkService;

import io.swagger.v3.oas.annotations.Hidden;

import java.net.URI;
import java.util.List;
import java.util.Map;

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
public class BenchmarkFormController {

    private final RestTemplate restTemplate = new RestTemplate();
    @Autowired
    BenchmarkService benchmarkService;

    @GetMapping("/forms/benchmarks")
    public String showBenchmarksPage(Model model) {
        List<String> endpoints = benchmarkService.listProfileIds().stream()
                .map(id -> ServletUriComponentsBuilder.fromCurrentContextPath()
                        .path("/benchmarks/").path(id).toUriString())
                .toList();
        model.addAttribute("endpoints", endpoints);
        return "forms/benchmarks";
    }

    @PostMapping("/forms/benchmarks/submit")
    @ResponseBody
    public ResponseEntity<?> postToBenchmark(
            @RequestParam String endpoint,
            @RequestParam String resource_identifier) {

        Map<String, String> params = Map.of("resource_identifier", resource_identifier);

        try {
            // Only the last segment is used, so any URL whose path ends in a benchmark id works,
            // not just those listed on the page.
            String benchmarkId = extractLastPathSegment(endpoint);
            TestResultSet result = benchmarkService.validate(resource_identifier, benchmarkId);
            // An empty outcome still answers 200, with a message and the benchmark id, under the key
            // "identifierPrefix".
            if (result == null) {
                return ResponseEntity.ok(Map.of(
                        "message", "No results returned for this benchmark.",
                        "identifierPrefix", benchmarkId
                ));
            }
            return ResponseEntity.ok(result);
        } catch (IllegalArgumentException e) {
            // Raised by URI.create on a malformed string or by the segment checks below, and
            // returned with its own message.
            return ResponseEntity.badRequest().body(Map.of("error", e.getMessage()));
        } catch (Exception e) {
            // Every other failure is also answered with 400 rather than 500, with a prefix added
            // to the message.
            return ResponseEntity.badRequest().body(Map.of("error", "Benchmark validation failed: " + e.getMessage()));
        }
    }

    /**
     * Drops one trailing slash, then returns the text after the last slash, so "/benchmarks/p1/"
     * gives "p1". A path of "/" trims to empty, has no slash left, and is rejected.
     */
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
        // Rejects a path ending in two slashes, such as "/benchmarks//", because after trimming
        // one slash the last character is still a slash.
        if (idx < 0 || idx == path.length() - 1) {
            throw new IllegalArgumentException("Invalid endpoint (cannot extract identifierPrefix).");
        }
        String last = path.substring(idx + 1);
        // Reached when the segment is only whitespace, such as an encoded space, since getPath
        // returns the decoded path.
        if (last.isBlank()) {
            throw new IllegalArgumentException("A valid identifierPrefix is expected.");
        }
        return last;
    }

}
