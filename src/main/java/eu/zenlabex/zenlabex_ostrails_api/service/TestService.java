/*
 * Looks up FAIR guidelines in its own FairDataProfile by rule id and turns them into test
 * descriptions and test results. Running a test parses the metadata record at the given URL into a
 * namespace-aware DOM, runs the guideline's element checks on it, and maps the score and errors
 * into a TestResult; a failing result also gets one advice linked to its guidance.
 * BenchmarkService calls the package-private readRecord once and the package-private validate once
 * per guideline, so a benchmark parses the record a single time.
 */
package eu.zenlabex.zenlabex_ostrails_api.service;

import eu.dnetlib.validator2.validation.guideline.FairDataProfile;
import eu.dnetlib.validator2.validation.guideline.Guideline;
import eu.zenlabex.zenlabex_ostrails_api.dto.Advice;
import eu.zenlabex.zenlabex_ostrails_api.dto.GuidanceElement;
import eu.zenlabex.zenlabex_ostrails_api.dto.GuidanceType;
import eu.zenlabex.zenlabex_ostrails_api.dto.License;
import eu.zenlabex.zenlabex_ostrails_api.dto.Metric;
import eu.zenlabex.zenlabex_ostrails_api.dto.Test;
import eu.zenlabex.zenlabex_ostrails_api.dto.TestResult;
import eu.zenlabex.zenlabex_ostrails_api.mapper.MetricMapper;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.stereotype.Service;
import org.w3c.dom.Document;

@Service
public class TestService {

    private final FairDataProfile profile = new FairDataProfile();

    /**
     * Rule ids in profile order (F1, F2, R1.1, R1.2); BenchmarkService uses them as the
     * benchmark's associated metrics.
     */
    public List<String> listGuidelineIds() {
        return profile.getGuidelines().stream().map(Guideline::getFairRuleId).toList();
    }

    /**
     * Null when no guideline has this id. Applicability, license and creator are the metric's.
     */
    public Test getTest(String testId) {
        Guideline guideline = profile.getGuideline(testId);
        if (guideline == null) {
            return null;
        }
        Metric metric = MetricMapper.toMetric(guideline);
        return Test.builder()
                .identifier(guideline.getFairRuleId())
                .title(guideline.getName())
                .description(guideline.getDescription())
                .isApplicableFor(metric.getIsApplicableFor())
                .license(metric.getLicense())
                .creator(metric.getCreator())
                .build();
    }

    /**
     * The resource identifier is the http(s) or file: URL of the resource's metadata record. Null
     * when no guideline has this id; a record that can't be read throws.
     */
    public TestResult validate(String testId, String resourceIdentifier) {
        Guideline guideline = profile.getGuideline(testId);
        // The guideline is looked up first, so an unknown id returns null without fetching the
        // record, while a known id with an unreadable record throws from readRecord.
        return guideline == null ? null : validate(guideline, readRecord(resourceIdentifier));
    }

    /**
     * Any parse or I/O failure becomes an IllegalArgumentException whose message starts with the
     * identifier, which the form tests match on.
     */
    Document readRecord(String resourceIdentifier) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Guideline matches elements with getElementsByTagNameNS and a wildcard namespace,
            // which finds nothing in a DOM built without namespace awareness, so every check would
            // fail.
            factory.setNamespaceAware(true);
            // parse(String) takes a URI, so both http(s) and file: URLs work; a fresh factory and
            // builder per call share no parser state between requests.
            return factory.newDocumentBuilder().parse(resourceIdentifier);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the metadata record " + resourceIdentifier + ": " + e.getMessage(), e);
        }
    }

    /**
     * Leaves id and identifier unset; callers fill them, as BenchmarkService does with base URL +
     * "/tests/" + rule id.
     */
    TestResult validate(Guideline guideline, Document record) {
        Guideline.Result result = guideline.validate(record);
        // Pass means no check failed; for example F2 on a record with a blank subject and no
        // description gives two errors, score 50 and value fail.
        boolean pass = result.errors().isEmpty();
        // The log joins the errors with newlines, whereas the advice description below joins the
        // same errors with spaces.
        TestResult testResult = TestResult.builder()
                .title(guideline.getName())
                .description(guideline.getDescription())
                .license(License.builder().id("http://creativecommons.org/licenses/by/4.0/").build())
                .value(pass ? "pass" : "fail")
                .completion(result.score())
                .log(pass ? "All checks passed." : String.join("\n", result.errors()))
                .build();
        // On a pass suggestions stay null, so a passing result carries no advice.
        if (!pass) {
            // Guidance and advice ids share the rule id, for example guidance/R1.1 and
            // advice/R1.1, and both link to the rule's w3id term page.
            GuidanceElement guidance = GuidanceElement.builder()
                    .id("guidance/" + guideline.getFairRuleId())
                    .type(GuidanceType.Guideline)
                    .title(guideline.getName())
                    .description(guideline.getDescription())
                    .relatedResources(List.of(guideline.getLink()))
                    .build();
            testResult.setSuggestions(List.of(Advice.builder()
                    .id("advice/" + guideline.getFairRuleId())
                    .label("Complete the record for " + guideline.getFairRuleId())
                    .description(String.join(" ", result.errors()))
                    .relatedResources(List.of(guideline.getLink()))
                    .specifiedBy(guidance)
                    .build()));
        }
        return testResult;
    }
}
