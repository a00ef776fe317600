package eu.zenlabex.zenlabex_ostrails_api.service;

import eu.dnetlib.validator2.validation.guideline.FairDataProfile;
import eu.zenlabex.zenlabex_ostrails_api.dto.Benchmark;
import eu.zenlabex.zenlabex_ostrails_api.dto.TestResult;
import eu.zenlabex.zenlabex_ostrails_api.dto.TestResultSet;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.w3c.dom.Document;

@Service
public class BenchmarkService {

    private final FairDataProfile profile = new FairDataProfile();
    @Autowired
    private TestService testService;

    public List<String> listProfileIds() {
        return List.of(profile.getId());
    }

    /**
     * Null for an unknown id. The associated metrics are bare guideline ids.
     */
    public Benchmark getBenchmark(String benchmarkId) {
        if (!profile.getId().equals(benchmarkId)) {
            return null;
        }
        return Benchmark.builder()
                .title(profile.getName())
                .description(profile.getDescription())
                .license("http://creativecommons.org/licenses/by/4.0/")
                .creator(List.of("https://orcid.org/0000-0000-0000-0000"))
                .associatedMetric(testService.listGuidelineIds())
                .build();
    }

    /**
     * Null for an unknown benchmark id. Else reads the record once and runs every guideline of the
     * profile on it. Each member's id and identifier is the application's base URL (scheme, host
     * and context path of the current request) + "/tests/" + the guideline id.
     */
    public TestResultSet validate(String resourceIdentifier, String benchmarkId) {
        if (!profile.getId().equals(benchmarkId)) {
            return null;
        }
        String identifierPrefix = ServletUriComponentsBuilder.fromCurrentContextPath().build().toUriString();
        Document record = testService.readRecord(resourceIdentifier);
        List<TestResult> members = profile.getGuidelines().stream().map(guideline -> {
            TestResult testResult = testService.validate(guideline, record);
            testResult.setId(identifierPrefix + "/tests/" + guideline.getFairRuleId());
            testResult.setIdentifier(testResult.getId());
            return testResult;
        }).toList();
        return TestResultSet.builder().hadMember(members).build();
    }
}
