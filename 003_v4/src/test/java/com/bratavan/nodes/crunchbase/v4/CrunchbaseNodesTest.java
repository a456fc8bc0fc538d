/*
 * Tests the Crunchbase v4 nodes against a MockWebServer; start puts its URL, ending in /api/v4,
 * into a system property. The operation tests run an ApiKeyAuthHeader node with key k1 ahead of
 * the operation node. Each of these first queues one reply, then checks the recorded request's
 * method, path and X-cb-user-key header, and then checks the row count of the table that comes
 * out. IDS gives fixed values for path parameters, so the expected paths in the CSV source can be
 * written out literally. Tests that cause a request take it from the server afterwards, which
 * keeps the shared queue in step.
 */
package com.bratavan.nodes.crunchbase.v4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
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

import com.bratavan.nodes.crunchbase.v4.auth.apikeyauthheader.ApiKeyAuthHeaderNodeFactory;
import com.bratavan.nodes.crunchbase.v4.operation.lookupanorganization.LookupAnOrganizationNodeFactory;
import com.bratavan.nodes.crunchbase.v4.operation.searchorganizationentities.SearchOrganizationEntitiesNodeFactory;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import standin.KnimeHost;
import standin.KnimeHost.Node;
import standin.Plugins;

class CrunchbaseNodesTest {

	private static final MockWebServer SERVER = new MockWebServer();

	/**
	 * The values e1, c1 and x1 show up in the expected paths below; for example, LookupAFund
	 * expects /entities/funds/e1 because entityId is e1.
	 */
	private static final Map<String, String> IDS = Map.of("entityId", "e1", "cardId", "c1", "collectionId", "x1", "query", "q");

	@BeforeAll
	static void start() throws Exception {
		SERVER.start();
		// The /api/v4 suffix is what everyOperationRuns inserts into each expected path.
		System.setProperty("com.bratavan.nodes.crunchbase.v4.server", SERVER.url("/api/v4").toString());
	}

	@AfterAll
	static void stop() {
		SERVER.close();
	}

	private static BufferedDataTable run(final Node operation, final int code, final String body) throws Exception {
		SERVER.enqueue(new MockResponse.Builder().code(code).body(body).build());
		// The auth node comes first in the list, and its key k1 is the header value the operation
		// tests expect. The reply must be queued before the run.
		return KnimeHost.run(List.of(Node.of(ApiKeyAuthHeaderNodeFactory.class, "apiKey=k1"), operation)).table();
	}

	/** API key, then each operation: its own request carries the key header and a one-row table comes out. */
	@ParameterizedTest
	@CsvSource({
			"LookupACategory, GET /entities/categories/e1",
			"LookupACategoryGroup, GET /entities/category_groups/e1",
			"LookupAcquisitionsSingleCard, GET /entities/acquisitions/e1/cards/c1",
			"LookupAddresssSingleCard, GET /entities/addresses/e1/cards/c1",
			"LookupADegree, GET /entities/degrees/e1",
			"LookupAFund, GET /entities/funds/e1",
			"LookupAFundingRound, GET /entities/funding_rounds/e1",
			"LookupAJob, GET /entities/jobs/e1",
			"LookupALocation, GET /entities/locations/e1",
			"LookupAnAcquisition, GET /entities/acquisitions/e1",
			"LookupAnAddress, GET /entities/addresses/e1",
			"LookupAnEvent, GET /entities/events/e1",
			"LookupAnEventAppearance, GET /entities/event_appearances/e1",
			"LookupAnInvestment, GET /entities/investments/e1",
			"LookupAnIpo, GET /entities/ipos/e1",
			"LookupAnOrganization, GET /entities/organizations/e1",
			"LookupAnOwnership, GET /entities/ownerships/e1",
			"LookupAPerson, GET /entities/people/e1",
			"LookupAPressReference, GET /entities/press_references/e1",
			"LookupCategoryGroupsSingleCard, GET /entities/category_groups/e1/cards/c1",
			"LookupCategorysSingleCard, GET /entities/categories/e1/cards/c1",
			"LookupDegreesSingleCard, GET /entities/degrees/e1/cards/c1",
			"LookupEventAppearancesSingleCard, GET /entities/event_appearances/e1/cards/c1",
			"LookupEventsSingleCard, GET /entities/events/e1/cards/c1",
			"LookupFundingRoundsSingleCard, GET /entities/funding_rounds/e1/cards/c1",
			"LookupFundsSingleCard, GET /entities/funds/e1/cards/c1",
			"LookupInvestmentsSingleCard, GET /entities/investments/e1/cards/c1",
			"LookupIPOsSingleCard, GET /entities/ipos/e1/cards/c1",
			"LookupJobsSingleCard, GET /entities/jobs/e1/cards/c1",
			"LookupLocationsSingleCard, GET /entities/locations/e1/cards/c1",
			"LookupOrganizationsSingleCard, GET /entities/organizations/e1/cards/c1",
			"LookupOwnershipsSingleCard, GET /entities/ownerships/e1/cards/c1",
			"LookupPersonsSingleCard, GET /entities/people/e1/cards/c1",
			"LookupPressReferencesSingleCard, GET /entities/press_references/e1/cards/c1",
			"RetrieveDeletedEntities, GET /deleted_entities",
			"RetrieveDeletedEntitiesForACollectionId, GET /deleted_entities/x1",
			"SearchAcquisitionEntities, POST /searches/acquisitions",
			"SearchAddressEntities, POST /searches/addresses",
			"SearchCategoryEntities, POST /searches/categories",
			"SearchCategoryGroupEntities, POST /searches/category_groups",
			"SearchEventAppearanceEntities, POST /searches/event_appearances",
			"SearchEventEntities, POST /searches/events",
			"SearchFundingRoundEntities, POST /searches/funding_rounds",
			"SearchInvestmentEntities, POST /searches/investments",
			"SearchIpoEntities, POST /searches/ipos",
			"SearchJobEntities, POST /searches/jobs",
			"SearchKeyEmployeeChangeEntities, POST /searches/key_employee_changes",
			"SearchLocationEntities, POST /searches/locations",
			"SearchOrganizationEntities, POST /searches/organizations",
			"SearchPersonEntities, POST /searches/people",
			"SearchPressReferenceEntities, POST /searches/press_references",
			"SearchPrincipalEntities, POST /searches/principals",
			"SuggestMatchingEntities, GET /autocompletes"})
	void everyOperationRuns(final String node, final String request) throws Exception {
		// The one entity goes both under "properties" and as the only element of "entities", so a
		// single body fits every listed operation, and each is expected to give one row.
		final String entity = "{\"identifier\":{\"uuid\":\"u1\"},\"created_at\":\"2020-01-02T03:04:05Z\"}";
		// The CSV names lack the suffix, so "NodeFactory" is appended. Every node gets all of IDS,
		// whichever path parameters it has.
		final BufferedDataTable table = run(new Node(node + "NodeFactory", IDS), 200,
				"{\"properties\":" + entity + ",\"entities\":[" + entity + "]}");
		final RecordedRequest recorded = SERVER.takeRequest();
		// The expected string has one space, and replacing it adds the base path: "GET
		// /entities/funds/e1" becomes "GET /api/v4/entities/funds/e1".
		assertEquals(request.replace(" ", " /api/v4"), recorded.getMethod() + " " + recorded.getUrl().encodedPath());
		// The key from the auth node must reach the request under this header name.
		assertEquals("k1", recorded.getHeaders().get("X-cb-user-key"));
		assertEquals(1, table.getRows().size());
	}

	/** The API key is saved encrypted, and the saved settings still put it into the output config. */
	@Test
	void apiKeyIsSavedEncrypted() throws Exception {
		final NodeSettings saved = KnimeHost.create(Node.of(ApiKeyAuthHeaderNodeFactory.class, "apiKey=my-key"), false).saveSettings();
		// The plain key must not appear anywhere in the saved settings' text.
		assertFalse(saved.toString().contains("my-key"));
		// A fresh runner loads only the saved settings, so the key in its output must come from
		// them. Running it with empty inputs and describing output 0 shows the key.
		final NodeRunner runner = new NodeRunner(new ApiKeyAuthHeaderNodeFactory(), Set.of());
		runner.loadSettings(saved);
		assertTrue(KnimeHost.describe(runner.execute(new PortObject[runner.getModel().getNrInPorts()], new ExecutionContext())[0]).contains("my-key"));
	}

	@Test
	void searchPostsBodyAndMapsEntitiesToRows() throws Exception {
		final BufferedDataTable table = run(Node.of(SearchOrganizationEntitiesNodeFactory.class, "body={\"limit\":2}"), 200,
				"{\"entities\":[{\"name\":\"Acme\",\"num_funds\":3},{\"name\":\"Beta\"}]}");
		assertEquals("{\"limit\":2}", SERVER.takeRequest().getBody().utf8());
		final var rows = table.getRows();
		// Cells 43 and 58 hold name and num_funds. The number 3 shows as 3.0, and Beta, which has
		// no num_funds, gives the missing cell "?".
		assertEquals("Acme 3.0 | Beta ?", rows.get(0).getCell(43) + " " + rows.get(0).getCell(58) + " | " + rows.get(1).getCell(43) + " "
				+ rows.get(1).getCell(58));
	}

	@Test
	void missingEntityIdFailsConfigure() {
		// With no entityId, configure fails with the generic message before any request is made,
		// so no request is taken.
		final var e = assertThrows(InvalidSettingsException.class, () -> run(Node.of(LookupAnOrganizationNodeFactory.class), 200, "{}"));
		assertEquals("Missing configuration – please configure the node.", e.getMessage());
	}

	@Test
	void httpErrorFailsWithStatusAndBody() throws Exception {
		final var e = assertThrows(IOException.class, () -> run(Node.of(LookupAnOrganizationNodeFactory.class, "entityId=e1"), 401, "bad key"));
		assertEquals("Encountered HTTP status 401: bad key", e.getMessage());
		// Takes the failed run's request, so later tests don't receive it.
		SERVER.takeRequest();
	}

	static Stream<String> allNodes() {
		return Plugins.nodeFactories().stream().map(f -> f[0]).filter(f -> f.contains(".crunchbase.v4."));
	}

	/** Every dialog shows the settings it is given and saves them unchanged. */
	@ParameterizedTest
	@MethodSource("allNodes")
	void dialogRoundTrip(final String factory) throws Exception {
		final Map<String, String> settings = new java.util.HashMap<>(IDS);
		// One value, "v1", for every key these nodes use, so one map serves every factory.
		for (final String key : List.of("apiKey", "fieldIds", "cardIds", "cardFieldIds", "afterId", "beforeId", "order", "collectionIds", "body")) {
			settings.put(key, "v1");
		}
		// The limit is switched on with 7, and deletedAtOrder gets a fixed value, so these
		// settings take part in the round trip too.
		settings.putAll(Map.of("limitEnabled", "true", "limit", "7", "deletedAtOrder", "desc"));
		final NodeRunner runner = KnimeHost.create(new Node(factory, settings), false);
		final var dialog = runner.createDialog();
		// The dialog gets one empty spec for each input port of the model, then its saved output
		// is compared with the node's own settings.
		NodeRunner.loadDialog(dialog, runner.saveSettings(), new PortObjectSpec[runner.getModel().getNrInPorts()]);
		assertEquals(runner.saveSettings().toString(), NodeRunner.saveDialog(dialog).toString());
	}
}
