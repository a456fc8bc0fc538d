/*
 * Registers a node that lists the import errors of one bulk profile import job with a GET request.
 * Its static DefaultNode description is handed to the DefaultNodeFactory superclass. The node
 * takes configuration data in, outputs a result table and passes the configuration through
 * unchanged. HttpRequestNodeModel does configure and execute, using
 * GetErrorsForBulkImportProfilesJobNodeParameters to build the request.
 */
package com.bratavan.nodes.klaviyo.operation.geterrorsforbulkimportprofilesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetErrorsForBulkImportProfilesJobNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once at class load and shared by every instance. The keywords let a search match
	 * either the operation id or the method and path.
	 */
	@SuppressWarnings("deprecation")
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Get Errors for Bulk Import Profiles Job") //
					.icon("../../node.png") //
					.shortDescription("Get Errors for Bulk Import Profiles Job") //
					.fullDescription("""
							\t\t\t<p>Get import errors for the bulk profile import job with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
							<p><b>Scopes:</b>
							<tt>profiles:read</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_errors_for_bulk_import_profiles_job.json">OpenAPI Spec</a></p>
							""") //
					.sinceVersion(5, 9, 0) //
					.ports( //
							ports -> ports //
									.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
									.addOutputTable("Result",
											"Result of the request depending on the selected <b>Result Format</b>.") //
									.addOutputPort("Configuration Output",
											"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
											ConfigPortObject.TYPE) //
					) //
					.model(model -> model //
							.parametersClass(GetErrorsForBulkImportProfilesJobNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute) //
					) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("get_errors_for_bulk_import_profiles_job",
							"GET /api/profile-bulk-import-jobs/{id}/import-errors");

	/**
	 * Every instance reuses the same static description.
	 */
	public GetErrorsForBulkImportProfilesJobNodeFactory() {
		super(NODE);
	}
}
