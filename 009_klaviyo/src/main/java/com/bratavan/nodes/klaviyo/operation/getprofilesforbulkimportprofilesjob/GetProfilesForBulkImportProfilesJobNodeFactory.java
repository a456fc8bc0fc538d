/*
 * Registers a node that sends GET /api/profile-bulk-import-jobs/{id}/profiles and takes its
 * settings from GetProfilesForBulkImportProfilesJobNodeParameters. Configure and execute are both
 * delegated to HttpRequestNodeModel, and the node has a configuration input, a result table, and a
 * configuration passthrough output.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforbulkimportprofilesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetProfilesForBulkImportProfilesJobNodeFactory extends DefaultNodeFactory {
	/**
	 * Created once when the class loads and reused by every factory instance. The order in which
	 * ports are added sets their indexes, with the configuration first on both the input and the
	 * output side around the result table.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Get Profiles for Bulk Import Profiles Job")
		.icon("../../node.png")
		.shortDescription("Get Profiles for Bulk Import Profiles Job")
		.fullDescription("""
			\t\t\t<p>Get profiles for the bulk profile import job with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
			<p><b>Scopes:</b>
			<tt>profiles:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profiles_for_bulk_import_profiles_job.json">OpenAPI Spec</a></p>
			""")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort(
				"Configuration Input",
				"Configuration data.",
				ConfigPortObject.TYPE
			)
			.addOutputTable(
				"Result",
				"Result of the request depending on the selected <b>Result Format</b>."
			)
			.addOutputPort(
				"Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE
			)
		)
		.model(model -> model
			.parametersClass(GetProfilesForBulkImportProfilesJobNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute)
		)
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("get_profiles_for_bulk_import_profiles_job", "GET /api/profile-bulk-import-jobs/{id}/profiles");

	/**
	 * Must stay public and argument-free for reflective instantiation; it only supplies the static
	 * NODE description to the superclass.
	 */
	public GetProfilesForBulkImportProfilesJobNodeFactory() {
		super(NODE);
	}
}
