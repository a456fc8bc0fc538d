/*
 * Defines the audit-log listing node by assembling a single static description that pairs a
 * configuration input with a result table and a configuration passthrough, and wires request
 * configure and execute logic to a GET call on the organization audit-log path.
 */
package com.bratavan.nodes.openai.v1.operation.listauditlogs;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListAuditLogsNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance; the model reads its
	 * settings through ListAuditLogsNodeParameters, and the shared HttpRequestNodeModel handles
	 * both configure and the HTTP execution.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("List Audit Logs") //
			.icon("../../node.png") //
			.shortDescription("List audit logs") //
			.fullDescription("""
					List user actions and configuration changes within this organization.
					""") //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", """
							Result of the request depending on the selected <b>Result Format</b>.""") //
					.addOutputPort("Configuration Output", """
							Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining \
							nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(ListAuditLogsNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("GET", "/organization/audit_logs"))) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[] { "list-audit-logs", "GET /organization/audit_logs" }); //

	/**
	 * The framework creates the factory through this no-argument constructor, which hands over the
	 * prebuilt description.
	 */
	public ListAuditLogsNodeFactory() {
		super(NODE);
	}
}
