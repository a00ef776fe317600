package eu.zenlabex.zenlabex_ostrails_api;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class ZenlabexOstrailsApiApplicationTests {

    /**
     * Serves requests in-process without a real server, so no port is bound.
     */
    @Autowired
    private MockMvc mvc;

    /** The file: URL of a DataCite record under src/test/resources/records. */
    private static String record(String name) throws IOException {
        // Turns the classpath resource into a URL string, which readRecord hands straight to the
        // XML parser as a URI.
        return new ClassPathResource("records/" + name).getURL().toString();
    }

    /**
     * Builds the JSON POST that runs a test or benchmark; the record URL is inserted into the body
     * as is, so it must hold no quote or backslash.
     */
    private static MockHttpServletRequestBuilder run(String path, String recordName) throws IOException {
        return post(path).contentType(MediaType.APPLICATION_JSON)
                .content("{\"resource_identifier\": \"" + record(recordName) + "\"}");
    }

    @Test
    void listsAbsoluteUrls() throws Exception {
        // contains is order-sensitive, so metrics must list in profile order F1, F2, R1.1, R1.2;
        // the test listing checks only one member.
        mvc.perform(get("/metrics/")).andExpect(jsonPath("$", contains("http://localhost/metrics/F1",
                "http://localhost/metrics/F2", "http://localhost/metrics/R1.1", "http://localhost/metrics/R1.2")));
        mvc.perform(get("/tests/")).andExpect(jsonPath("$", hasItem("http://localhost/tests/R1.1")));
        // The single benchmark is the profile's id, fair-data.
        mvc.perform(get("/benchmarks/")).andExpect(jsonPath("$", contains("http://localhost/benchmarks/fair-data")));
    }

    @Test
    void metricIsJsonLdByDefault() throws Exception {
        // With no Accept header the answer is JSON-LD; the F1 metric links its test by IRI and its
        // dimension by the w3id FAIR term.
        mvc.perform(get("/metrics/F1"))
                .andExpect(content().contentType("application/ld+json"))
                .andExpect(jsonPath("$['@type']").value("ftr:Metric"))
                .andExpect(jsonPath("$['ftr:hasTest']['@id']").value("http://localhost/tests/F1"))
                .andExpect(jsonPath("$['dqr:inDimension']['@id']").value("https://w3id.org/fair/principles/terms/F1"));
    }

    @Test
    void testIsTurtleWhenAsked() throws Exception {
        // Asking for Turtle switches the format; the guideline name appears as a quoted literal.
        mvc.perform(get("/tests/F2").accept("text/turtle"))
                .andExpect(content().contentType("text/turtle"))
                .andExpect(content().string(containsString("<http://localhost/tests/F2>")))
                .andExpect(content().string(containsString("ftr:Test")))
                .andExpect(content().string(containsString("\"Rich metadata\"")));
    }

    @Test
    void benchmarkLinksItsMetrics() throws Exception {
        // Four associated metrics, one per guideline, come out as metric IRIs even though
        // BenchmarkService supplies bare rule ids.
        mvc.perform(get("/benchmarks/fair-data"))
                .andExpect(jsonPath("$['@type']").value("ftr:Benchmark"))
                .andExpect(jsonPath("$['ftr:associatedMetric']", hasSize(4)))
                .andExpect(jsonPath("$['ftr:associatedMetric']", hasItem("http://localhost/metrics/R1.2")));
    }

    @Test
    void runsTestOnRecord() throws Exception {
        // complete.xml holds all four F2 elements, so completion is 100, given in JSON-LD as a
        // typed value under @value.
        mvc.perform(run("/tests/F2", "complete.xml"))
                .andExpect(jsonPath("$['prov:value']").value("pass"))
                .andExpect(jsonPath("$['ftr:completion']['@value']").value("100"));
        // subject is blank and description missing: two of four checks hold
        mvc.perform(run("/tests/F2", "incomplete.xml").accept("text/turtle"))
                .andExpect(content().string(containsString("\"fail\"")))
                .andExpect(content().string(containsString("\"50\"^^xsd:long")))
                .andExpect(content().string(containsString("ftr:suggestion")));
    }

    @Test
    void runsBenchmarkOnRecord() throws Exception {
        // The recursive JSONPath finds hadMember wherever the set sits in the output; all four
        // members pass on the complete record.
        mvc.perform(run("/benchmarks/fair-data", "complete.xml"))
                .andExpect(jsonPath("$..['prov:hadMember'][*]['prov:value']", contains("pass", "pass", "pass", "pass")));
        // In Turtle the relative advice id advice/R1.1 appears as an absolute IRI.
        mvc.perform(run("/benchmarks/fair-data", "incomplete.xml").accept("text/turtle"))
                .andExpect(content().string(containsString("prov:hadMember")))
                .andExpect(content().string(containsString("\"fail\"")))
                .andExpect(content().string(containsString("ftr:suggestion")))
                .andExpect(content().string(containsString("<http://localhost/advice/R1.1>")));
        // advice hangs on each failed member, not on the set
        mvc.perform(run("/benchmarks/fair-data", "incomplete.xml"))
                .andExpect(jsonPath("$['@graph'][0]['ftr:suggestion']").doesNotExist())
                .andExpect(jsonPath("$..['prov:hadMember'][?(@['prov:value'] == 'fail')]['ftr:suggestion']['@id']",
                        containsInAnyOrder("http://localhost/advice/R1.1", "http://localhost/advice/F2")));
    }

    @Test
    void formPagesRender() throws Exception {
        mvc.perform(get("/forms")).andExpect(content().string(containsString("TestController#runTest")));
        // Form pages offer tests and benchmarks as absolute-URL option values and metrics as
        // links.
        mvc.perform(get("/forms/tests")).andExpect(content().string(containsString("value=\"http://localhost/tests/R1.2\"")));
        mvc.perform(get("/forms/benchmarks")).andExpect(content().string(containsString("value=\"http://localhost/benchmarks/fair-data\"")));
        mvc.perform(get("/forms/metrics")).andExpect(content().string(containsString("href=\"http://localhost/metrics/F1\"")));
    }

    @Test
    void formSubmitsAnswerJson() throws Exception {
        // Form submits send form parameters, not JSON, and answer with the plain DTO fields
        // (value, suggestions, hadMember) instead of JSON-LD; R1.1 fails on the incomplete record,
        // so its advice links the R1.1 term page.
        mvc.perform(post("/forms/tests/submit")
                        .param("endpoint", "http://localhost/tests/R1.1")
                        .param("resource_identifier", record("incomplete.xml")))
                .andExpect(jsonPath("$.value").value("fail"))
                .andExpect(jsonPath("$.suggestions[0].relatedResources[0]").value("https://w3id.org/fair/principles/terms/R1.1"));
        mvc.perform(post("/forms/benchmarks/submit")
                        .param("endpoint", "http://localhost/benchmarks/fair-data")
                        .param("resource_identifier", record("complete.xml")))
                .andExpect(jsonPath("$.hadMember[*].id", contains("http://localhost/tests/F1", "http://localhost/tests/F2",
                        "http://localhost/tests/R1.1", "http://localhost/tests/R1.2")))
                .andExpect(jsonPath("$.hadMember[*].value", everyItem(is("pass"))));
    }

    @Test
    void apiDocsListOnlyTheTaggedApis() throws Exception {
        // Only the three tagged APIs appear in the OpenAPI document; the two form submit endpoints
        // stay out of it.
        mvc.perform(get("/v3/api-docs"))
                .andExpect(jsonPath("$.paths.*.*.tags[*]", hasItems("Metrics API", "Tests API", "Benchmarks API")))
                .andExpect(jsonPath("$.paths['/forms/tests/submit']").doesNotExist())
                .andExpect(jsonPath("$.paths['/forms/benchmarks/submit']").doesNotExist());
    }

    @Test
    void unknownIdsAreNotFound() throws Exception {
        // X9 is no rule id and none is no profile id, so the services return null and these GET
        // endpoints answer 404.
        for (String path : List.of("/metrics/X9", "/tests/X9", "/benchmarks/none")) {
            mvc.perform(get(path)).andExpect(status().isNotFound());
        }
        // A form submit reports an unknown id through a message in the JSON body; only the message
        // is checked, not the status.
        mvc.perform(post("/forms/tests/submit")
                        .param("endpoint", "http://localhost/tests/X9")
                        .param("resource_identifier", record("complete.xml")))
                .andExpect(jsonPath("$.message").value("No results returned for this test."));
        // BenchmarkService checks the id before reading the record, so an unknown benchmark gives
        // 404 without any parsing.
        mvc.perform(run("/benchmarks/none", "complete.xml")).andExpect(status().isNotFound());
        mvc.perform(post("/forms/benchmarks/submit")
                        .param("endpoint", "http://localhost/benchmarks/none")
                        .param("resource_identifier", record("complete.xml")))
                .andExpect(jsonPath("$.message").value("No results returned for this benchmark."));
    }

    @Test
    void badFormSubmitsAreRejected() throws Exception {
        // An endpoint without a test id gives 400 with an error field.
        mvc.perform(post("/forms/tests/submit")
                        .param("endpoint", "http://localhost/")
                        .param("resource_identifier", record("complete.xml")))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error").value("Invalid endpoint (cannot extract testId)."));
        // readRecord's exception message surfaces as the error with status 400, beginning with the
        // unreadable identifier.
        mvc.perform(post("/forms/benchmarks/submit")
                        .param("endpoint", "http://localhost/benchmarks/fair-data")
                        .param("resource_identifier", "file:/no/such/record.xml"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.error", startsWith("Cannot read the metadata record file:/no/such/record.xml")));
    }
}
