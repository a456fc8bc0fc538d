/*
 * Runs the plugin's operation nodes against a local mock HTTP server. The server's base URL is
 * passed through a system property, and every run puts an auth-token node ahead of the operation
 * node. One settings map is built once, before any test runs. It holds a value for each path
 * parameter plus the path of a temporary file, so any operation node can be set up from the same
 * map. The tests check the method and path of each request, the bearer header, the body encoding,
 * encrypted storage of the token, settings validation, HTTP error messages, and a dialog round
 * trip for every node factory of this plugin.
 */
package com.bratavan.nodes.sentry.v0;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

import com.bratavan.nodes.sentry.v0.auth.authtoken.AuthTokenNodeFactory;
import com.bratavan.nodes.sentry.v0.operation.createanewteam.CreateANewTeamNodeFactory;
import com.bratavan.nodes.sentry.v0.operation.retrieveanorganization.RetrieveAnOrganizationNodeFactory;
import com.bratavan.nodes.sentry.v0.operation.submituserfeedback.SubmitUserFeedbackNodeFactory;
import com.bratavan.nodes.sentry.v0.operation.uploadanewfile.UploadANewFileNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class SentryNodesTest {

	/**
	 * A single mock server is shared by all tests. Each queued reply answers one request, first
	 * in, first out, so every test must take each request it caused.
	 */
	private static final MockWebServer SERVER = new MockWebServer();

	/** A value for every path parameter and every other required setting of the operation nodes. */
	private static final String SETTINGS = "organizationIdOrSlug=org projectIdOrSlug=proj teamIdOrSlug=team version=v1 eventId=ev keyId=kid "
			+ "alertRuleId=3 monitorIdOrSlug=mon uuid=uu externalIssueId=ext teamId=7 ruleId=4 fileId=fid replayId=rep actionId=6 "
			+ "segmentId=5 issueId=iss repoId=repo key=k hookId=hook shortId=sid filterId=flt memberId=mem field=f groupBy=g id=8 "
			+ "start=2024-01-01T00:00:00Z end=2024-01-02T00:00:00Z bearer=t1";

	@TempDir
	static Path dir;

	/**
	 * Built in start and used by everyOperationRuns, uploadSendsFileOfUnknownTypeAsMultipart and
	 * dialogRoundTrip.
	 */
	private static Map<String, String> settings;

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// The operation nodes are expected to read their base URL from this property. The trailing
		// slash is removed so that paths starting with "/api/0/" join without a double slash.
		System.setProperty("com.bratavan.nodes.sentry.v0.server", SERVER.url("").toString().replaceAll("/$", ""));
		// The tests look for the file name "app.dsym" and the content "MODULE" later, inside the
		// multipart body.
		final Path file = Files.writeString(dir.resolve("app.dsym"), "MODULE");
		// SETTINGS is split on single spaces, so none of its values may contain a space. The list
		// is copied into an ArrayList because List.of returns an immutable list, and the file
		// entry is added next.
		final List<String> keyValues = new ArrayList<>(List.of(SETTINGS.split(" ")));
		// The temporary file's path is known only at run time, so it cannot be part of the
		// constant.
		keyValues.add("file=" + file);
		settings = KnimeHost.parse(keyValues);
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	/**
	 * Queues exactly one reply with the given status and body, runs an auth-token node followed by
	 * the operation node, and returns the operation's output table. Callers take the matching
	 * request afterwards.
	 */
	private static BufferedDataTable run(final Node operation, final int code, final String body) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		// The token "t1" is what everyOperationRuns expects to see as "Bearer t1".
		return KnimeHost.run(List.of(Node.of(AuthTokenNodeFactory.class, "bearer=t1"), operation)).table();
	}

	/** Auth token, then each operation: its own request carries the bearer token and a table comes out. */
	@ParameterizedTest
	@CsvSource({
			"AddAMemberToAnOrganization, POST /api/0/organizations/org/members/",
			"AddASymbolSourceToAProject, POST /api/0/projects/org/proj/symbol-sources/",
			"AddATeamToAProject, POST /api/0/projects/org/proj/teams/team/",
			"AddAnOrganizationMemberToATeam, POST /api/0/organizations/org/members/mem/teams/team/",
			"BulkMutateAListOfIssues, PUT /api/0/projects/org/proj/issues/",
			"BulkRemoveAListOfIssues, DELETE /api/0/projects/org/proj/issues/",
			"CreateAMetricAlertRuleForAnOrganization, POST /api/0/organizations/org/alert-rules/",
			"CreateAMonitor, POST /api/0/organizations/org/monitors/",
			"CreateANewClientKey, POST /api/0/projects/org/proj/keys/",
			"CreateANewDeployForAnOrganization, POST /api/0/organizations/org/releases/v1/deploys/",
			"CreateANewProject, POST /api/0/teams/org/team/projects/",
			"CreateANewReleaseForAnOrganization, POST /api/0/organizations/org/releases/",
			"CreateANewTeam, POST /api/0/organizations/org/teams/",
			"CreateAnExternalIssue, POST /api/0/sentry-app-installations/uu/external-issues/",
			"CreateAnIssueAlertRuleForAProject, POST /api/0/projects/org/proj/rules/",
			"DebugIssuesRelatedToSourceMapsForAGivenEvent, GET /api/0/projects/org/proj/events/ev/source-map-debug/",
			"DeleteAClientKey, DELETE /api/0/projects/org/proj/keys/kid/",
			"DeleteAMetricAlertRule, DELETE /api/0/organizations/org/alert-rules/3/",
			"DeleteAMonitorOrMonitorEnvironments, DELETE /api/0/organizations/org/monitors/mon/",
			"DeleteAMonitorOrMonitorEnvironmentsForAProject, DELETE /api/0/projects/org/proj/monitors/mon/",
			"DeleteAProject, DELETE /api/0/projects/org/proj/",
			"DeleteAProjectReleasesFile, DELETE /api/0/projects/org/proj/releases/v1/files/fid/",
			"DeleteAReplayInstance, DELETE /api/0/projects/org/proj/replays/rep/",
			"DeleteASpecificProjectsDebugInformationFile, DELETE /api/0/projects/org/proj/files/dsyms/",
			"DeleteASpikeProtectionNotificationAction, DELETE /api/0/organizations/org/notifications/actions/6/",
			"DeleteASymbolSourceFromAProject, DELETE /api/0/projects/org/proj/symbol-sources/",
			"DeleteATeam, DELETE /api/0/teams/org/team/",
			"DeleteAnExternalIssue, DELETE /api/0/sentry-app-installations/uu/external-issues/ext/",
			"DeleteAnIndividualTeam, DELETE /api/0/organizations/org/scim/v2/Groups/7",
			"DeleteAnIssueAlertRule, DELETE /api/0/projects/org/proj/rules/4/",
			"DeleteAnOrganizationMember, DELETE /api/0/organizations/org/members/mem/",
			"DeleteAnOrganizationMemberFromATeam, DELETE /api/0/organizations/org/members/mem/teams/team/",
			"DeleteAnOrganizationMemberViaScim, DELETE /api/0/organizations/org/scim/v2/Users/mem",
			"DeleteAnOrganizationReleasesFile, DELETE /api/0/organizations/org/releases/v1/files/fid/",
			"DeleteAnOrganizationsRelease, DELETE /api/0/organizations/org/releases/v1/",
			"DisableSpikeProtection, DELETE /api/0/organizations/org/spike-protections/",
			"EnableSpikeProtection, POST /api/0/organizations/org/spike-protections/",
			"FetchRecordingSegment, GET /api/0/projects/org/proj/replays/rep/recording-segments/5/",
			"GetListOfUserWhoHaveViewedAReplay, GET /api/0/projects/org/proj/replays/rep/viewed-by/",
			"ListAProjectReleasesCommits, GET /api/0/projects/org/proj/releases/v1/commits/",
			"ListAProjectsClientKeys, GET /api/0/projects/org/proj/keys/",
			"ListAProjectsDebugInformationFiles, GET /api/0/projects/org/proj/files/dsyms/",
			"ListAProjectsErrorEvents, GET /api/0/projects/org/proj/events/",
			"ListAProjectsIssueAlertRules, GET /api/0/projects/org/proj/rules/",
			"ListAProjectsIssues, GET /api/0/projects/org/proj/issues/",
			"ListAProjectsReleaseFiles, GET /api/0/projects/org/proj/releases/v1/files/",
			"ListAProjectsServiceHooks, GET /api/0/projects/org/proj/hooks/",
			"ListAProjectsUserFeedback, GET /api/0/projects/org/proj/user-feedback/",
			"ListAProjectsUsers, GET /api/0/projects/org/proj/users/",
			"ListAReleasesDeploys, GET /api/0/organizations/org/releases/v1/deploys/",
			"ListARepositorysCommits, GET /api/0/organizations/org/repos/repo/commits/",
			"ListATagsValues, GET /api/0/projects/org/proj/tags/k/values/",
			"ListATagsValuesRelatedToAnIssue, GET /api/0/organizations/org/issues/iss/tags/k/values/",
			"ListATeamsProjects, GET /api/0/teams/org/team/projects/",
			"ListAnIssuesEvents, GET /api/0/organizations/org/issues/iss/events/",
			"ListAnIssuesHashes, GET /api/0/organizations/org/issues/iss/hashes/",
			"ListAnOrganizationReleasesCommits, GET /api/0/organizations/org/releases/v1/commits/",
			"ListAnOrganizationsAvailableIntegrations, GET /api/0/organizations/org/integrations/",
			"ListAnOrganizationsEnvironments, GET /api/0/organizations/org/environments/",
			"ListAnOrganizationsIntegrationPlatformInstallations, GET /api/0/organizations/org/sentry-app-installations/",
			"ListAnOrganizationsMembers, GET /api/0/organizations/org/members/",
			"ListAnOrganizationsMetricAlertRules, GET /api/0/organizations/org/alert-rules/",
			"ListAnOrganizationsPaginatedTeams, GET /api/0/organizations/org/scim/v2/Groups",
			"ListAnOrganizationsProjects, GET /api/0/organizations/org/projects/",
			"ListAnOrganizationsReleaseFiles, GET /api/0/organizations/org/releases/v1/files/",
			"ListAnOrganizationsReleases, GET /api/0/organizations/org/releases/",
			"ListAnOrganizationsReplays, GET /api/0/organizations/org/replays/",
			"ListAnOrganizationsScimMembers, GET /api/0/organizations/org/scim/v2/Users",
			"ListAnOrganizationsSelectors, GET /api/0/organizations/org/replay-selectors/",
			"ListAnOrganizationsTeams, GET /api/0/organizations/org/teams/",
			"ListAnOrganizationsTrustedRelays, GET /api/0/organizations/org/relay_usage/",
			"ListClickedNodes, GET /api/0/projects/org/proj/replays/rep/clicks/",
			"ListRecordingSegments, GET /api/0/projects/org/proj/replays/rep/recording-segments/",
			"ListSpikeProtectionNotifications, GET /api/0/organizations/org/notifications/actions/",
			"ListYourOrganizations, GET /api/0/organizations/",
			"ListYourProjects, GET /api/0/projects/",
			"ProvisionANewOrganizationMember, POST /api/0/organizations/org/scim/v2/Users",
			"ProvisionANewTeam, POST /api/0/organizations/org/scim/v2/Groups",
			"QueryAnIndividualOrganizationMember, GET /api/0/organizations/org/scim/v2/Users/mem",
			"QueryAnIndividualTeam, GET /api/0/organizations/org/scim/v2/Groups/7",
			"QueryDiscoverEventsInTableFormat, GET /api/0/organizations/org/events/",
			"RegisterANewServiceHook, POST /api/0/projects/org/proj/hooks/",
			"RemoveAServiceHook, DELETE /api/0/projects/org/proj/hooks/hook/",
			"RemoveAnIssue, DELETE /api/0/organizations/org/issues/iss/",
			"ResolveAShortId, GET /api/0/organizations/org/shortids/sid/",
			"ResolveAnEventId, GET /api/0/organizations/org/eventids/ev/",
			"RetrieveAClientKey, GET /api/0/projects/org/proj/keys/kid/",
			"RetrieveAMetricAlertRuleForAnOrganization, GET /api/0/organizations/org/alert-rules/3/",
			"RetrieveAMonitor, GET /api/0/organizations/org/monitors/mon/",
			"RetrieveAMonitorForAProject, GET /api/0/projects/org/proj/monitors/mon/",
			"RetrieveAProjectReleasesFile, GET /api/0/projects/org/proj/releases/v1/files/fid/",
			"RetrieveAProjectsSymbolSources, GET /api/0/projects/org/proj/symbol-sources/",
			"RetrieveAReplayInstance, GET /api/0/organizations/org/replays/rep/",
			"RetrieveAServiceHook, GET /api/0/projects/org/proj/hooks/hook/",
			"RetrieveASpikeProtectionNotificationAction, GET /api/0/organizations/org/notifications/actions/6/",
			"RetrieveATeam, GET /api/0/teams/org/team/",
			"RetrieveActivationsForAnAlertRule, GET /api/0/organizations/org/alert-rules/3/activations/",
			"RetrieveAnEventForAProject, GET /api/0/projects/org/proj/events/ev/",
			"RetrieveAnIssue, GET /api/0/organizations/org/issues/iss/",
			"RetrieveAnIssueAlertRuleForAProject, GET /api/0/projects/org/proj/rules/4/",
			"RetrieveAnOrganization, GET /api/0/organizations/org/",
			"RetrieveAnOrganizationMember, GET /api/0/organizations/org/members/mem/",
			"RetrieveAnOrganizationReleasesFile, GET /api/0/organizations/org/releases/v1/files/fid/",
			"RetrieveAnOrganizationsEventsCountByProject, GET /api/0/organizations/org/stats-summary/",
			"RetrieveAnOrganizationsRelease, GET /api/0/organizations/org/releases/v1/",
			"RetrieveCheckInsForAMonitor, GET /api/0/organizations/org/monitors/mon/checkins/",
			"RetrieveCheckInsForAMonitorByProject, GET /api/0/projects/org/proj/monitors/mon/checkins/",
			"RetrieveEventCountsForAProject, GET /api/0/projects/org/proj/stats/",
			"RetrieveEventCountsForATeam, GET /api/0/teams/org/team/stats/",
			"RetrieveEventCountsForAnOrganizationV2, GET /api/0/organizations/org/stats_v2/",
			"RetrieveFilesChangedInAReleasesCommits, GET /api/0/organizations/org/releases/v1/commitfiles/",
			"RetrieveMonitorsForAnOrganization, GET /api/0/organizations/org/monitors/",
			"RetrieveOwnershipConfigurationForAProject, GET /api/0/projects/org/proj/ownership/",
			"RetrieveReleaseHealthSessionStatistics, GET /api/0/organizations/org/sessions/",
			"RetrieveStatusesOfReleaseThresholdsAlpha, GET /api/0/organizations/org/release-threshold-statuses/",
			"RetrieveTagDetails, GET /api/0/organizations/org/issues/iss/tags/k/",
			"RetrieveTheLatestEventForAnIssue, GET /api/0/organizations/org/issues/iss/events/latest/",
			"RetrieveTheOldestEventForAnIssue, GET /api/0/organizations/org/issues/iss/events/oldest/",
			"ReturnACountOfReplays, GET /api/0/organizations/org/replay-count/",
			"SubmitUserFeedback, POST /api/0/projects/org/proj/user-feedback/",
			"UpdateAClientKey, PUT /api/0/projects/org/proj/keys/kid/",
			"UpdateAMetricAlertRule, PUT /api/0/organizations/org/alert-rules/3/",
			"UpdateAMonitor, PUT /api/0/organizations/org/monitors/mon/",
			"UpdateAMonitorForAProject, PUT /api/0/projects/org/proj/monitors/mon/",
			"UpdateAProject, PUT /api/0/projects/org/proj/",
			"UpdateAProjectReleaseFile, PUT /api/0/projects/org/proj/releases/v1/files/fid/",
			"UpdateAProjectsSymbolSource, PUT /api/0/projects/org/proj/symbol-sources/",
			"UpdateAServiceHook, PUT /api/0/projects/org/proj/hooks/hook/",
			"UpdateASpikeProtectionNotificationAction, PUT /api/0/organizations/org/notifications/actions/6/",
			"UpdateATeam, PUT /api/0/teams/org/team/",
			"UpdateATeamsAttributes, PATCH /api/0/organizations/org/scim/v2/Groups/7",
			"UpdateAnInboundDataFilter, PUT /api/0/projects/org/proj/filters/flt/",
			"UpdateAnIssue, PUT /api/0/organizations/org/issues/iss/",
			"UpdateAnIssueAlertRule, PUT /api/0/projects/org/proj/rules/4/",
			"UpdateAnOrganization, PUT /api/0/organizations/org/",
			"UpdateAnOrganizationMembersAttributes, PATCH /api/0/organizations/org/scim/v2/Users/mem",
			"UpdateAnOrganizationMembersRoles, PUT /api/0/organizations/org/members/mem/",
			"UpdateAnOrganizationMembersTeamRole, PUT /api/0/organizations/org/members/mem/teams/team/",
			"UpdateAnOrganizationReleaseFile, PUT /api/0/organizations/org/releases/v1/files/fid/",
			"UpdateAnOrganizationsRelease, PUT /api/0/organizations/org/releases/v1/",
			"UpdateOwnershipConfigurationForAProject, PUT /api/0/projects/org/proj/ownership/",
			"UploadANewFile, POST /api/0/projects/org/proj/files/dsyms/",
			"UploadANewOrganizationReleaseFile, POST /api/0/organizations/org/releases/v1/files/",
			"UploadANewProjectReleaseFile, POST /api/0/projects/org/proj/releases/v1/files/"})
	void everyOperationRuns(final String node, final String request) throws Exception {
		// The CSV name plus "NodeFactory" gives the factory name, for example "CreateANewTeam"
		// becomes "CreateANewTeamNodeFactory". Every node gets the full settings map, and the
		// reply is status 200 with a one-field object.
		final BufferedDataTable table = run(new Node(node + "NodeFactory", settings), 200, "{\"id\":\"1\"}");
		final RecordedRequest recorded = SERVER.takeRequest();
		// Expected paths come from the map's values. For example, organizationIdOrSlug=org and
		// projectIdOrSlug=proj give /api/0/projects/org/proj/keys/. Only the encoded path is
		// compared, with no query string, and trailing slashes must match exactly.
		assertEquals(request, recorded.getMethod() + " " + recorded.getUrl().encodedPath());
		assertEquals("Bearer t1", recorded.getHeaders().get("Authorization"));
		// Only requires that a table was produced. Cell contents are checked in
		// createTeamPostsJsonBodyAndMapsReplyToColumns.
		assertNotNull(table);
	}

	/** The bearer token is saved encrypted; loaded from the saved settings, it still reaches the output config. */
	@Test
	void bearerIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(AuthTokenNodeFactory.class, "bearer=token-1"), false).saveSettings();
		// The saved settings text is passed as the failure message, so a failed run shows where
		// the raw token appeared.
		assertFalse(saved.toString().contains("token-1"), saved.toString());
		final NodeRunner runner = new NodeRunner(new AuthTokenNodeFactory(), Set.of());
		// A new runner is loaded only from the saved settings, so the token must be recovered from
		// its stored form.
		runner.loadSettings(saved);
		// The auth-token node runs with no inputs. The description of its first output must
		// contain the token again.
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[0], new ExecutionContext())[0]).contains("token-1"));
	}

	@Test
	void createTeamPostsJsonBodyAndMapsReplyToColumns() throws Exception {
		// The body setting is raw JSON, and the test expects it to be sent byte for byte.
		final String team = "{\"slug\":\"red\",\"name\":\"Red Team\"}";
		// A 201 reply is expected to count as success, and the reply fills the output row.
		final BufferedDataTable table = run(Node.of(CreateANewTeamNodeFactory.class, "organizationIdOrSlug=org", "body=" + team), 201,
				"{\"id\":\"5\",\"slug\":\"red\",\"memberCount\":2}");
		final RecordedRequest recorded = SERVER.takeRequest();
		assertEquals(team, recorded.getBody().utf8());
		assertTrue(recorded.getHeaders().get("Content-Type").startsWith("application/json"));
		final var row = table.getRows().get(0);
		// The test expects id in column 0 and slug in column 1. Column 2 prints "?", a missing
		// cell, because the reply has no value for it. Column 10 holds memberCount, which is 2.
		assertEquals("5 red ? 2", row.getCell(0) + " " + row.getCell(1) + " " + row.getCell(2) + " " + row.getCell(10));
	}

	@Test
	void feedbackBodyIsSentOnlyWhenEnabled() throws Exception {
		final String feedback = "{\"comments\":\"ok\"}";
		run(Node.of(SubmitUserFeedbackNodeFactory.class, "organizationIdOrSlug=org", "projectIdOrSlug=proj", "body=" + feedback), 200, "{}");
		// Without bodyEnabled, the body setting is present but the test expects the request body
		// to be empty.
		assertEquals("", SERVER.takeRequest().getBody().utf8());
		// With bodyEnabled=true, the same JSON must be sent unchanged.
		run(Node.of(SubmitUserFeedbackNodeFactory.class, "organizationIdOrSlug=org", "projectIdOrSlug=proj", "body=" + feedback, "bodyEnabled=true"), 200, "{}");
		assertEquals(feedback, SERVER.takeRequest().getBody().utf8());
	}

	@Test
	void uploadSendsFileOfUnknownTypeAsMultipart() throws Exception {
		// Uses the full settings map because it holds the file entry that points at app.dsym.
		run(new Node(UploadANewFileNodeFactory.class.getName(), settings), 200, "{}");
		final String body = SERVER.takeRequest().getBody().utf8();
		// The multipart part must be named "file", take its filename from the path's last segment,
		// and carry the file content as is. The body is shown if the check fails.
		assertTrue(body.contains("name=\"file\"; filename=\"app.dsym\"") && body.contains("MODULE"), body);
	}

	@Test
	void invalidSettingsFailConfigure() {
		// There are two invalid cases: no settings at all, and a body that is a JSON array. The
		// test expects both to give the same message.
		for (final Node node : List.of(Node.of(RetrieveAnOrganizationNodeFactory.class),
				Node.of(CreateANewTeamNodeFactory.class, "organizationIdOrSlug=org", "body=[1]"))) {
			// No reply is queued for these runs. The test expects InvalidSettingsException from
			// running the node chain.
			final var e = assertThrows(InvalidSettingsException.class, () -> KnimeHost.run(List.of(Node.of(AuthTokenNodeFactory.class, "bearer=t1"), node)));
			assertEquals("Missing configuration – please configure the node.", e.getMessage());
		}
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		// The test expects the 403 reply to raise an IOException whose message joins the status
		// and the reply body.
		final var e = assertThrows(IOException.class, () -> run(Node.of(RetrieveAnOrganizationNodeFactory.class, "organizationIdOrSlug=org"), 403, "denied"));
		assertEquals("Encountered HTTP status 403: denied", e.getMessage());
		// Removes the recorded request so the shared queue stays in step for later tests.
		SERVER.takeRequest();
	}

	static Stream<String> allNodes() {
		// Takes the first element of each factory entry as the factory name and keeps only the
		// names inside this plugin's package.
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains(".sentry.v0."));
	}

	/** Every dialog shows the settings it is given and saves them unchanged (unset texts once saved as ""). */
	@ParameterizedTest
	@MethodSource("allNodes")
	void dialogRoundTrip(final String factory) throws Exception {
		final NodeRunner runner = KnimeHost.create(new Node(factory, settings), false);
		final var dialog = runner.createDialog();
		// One slot per input port, all left null, because the dialog is loaded without any
		// upstream specs.
		final var specs = new PortObjectSpec[runner.getModel().getNrInPorts()];
		// Settings go into the dialog, back into the runner, and into the dialog again. The first
		// pass turns unset texts into "", so the two later saves can be compared exactly.
		NodeRunner.loadDialog(dialog, runner.saveSettings(), specs);
		runner.loadSettings(NodeRunner.saveDialog(dialog));
		NodeRunner.loadDialog(dialog, runner.saveSettings(), specs);
		// The dialog must save exactly what the runner holds, compared as settings text.
		assertEquals(runner.saveSettings().toString(), NodeRunner.saveDialog(dialog).toString());
	}
}
