/*
 * Declares a node that sends a POST to the project certificate activation endpoint, with the
 * project id placed into the path template. The static DefaultNode wires one configuration input,
 * a result table and a passthrough configuration output. It takes its settings from
 * ActivateProjectCertificatesNodeParameters and hands both configure and execute to the shared
 * HttpRequestNodeModel, which is given the HTTP method and the path.
 */
package com.bratavan.nodes.openai.v1.operation.activateprojectcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ActivateProjectCertificatesNodeFactory  extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance; the keywords let the
	 * node be found by its operation name or by its method and path.
	 */
	private static final DefaultNode NODE = DefaultNode //
			.create() //
			.name("Activate Project Certificates") //
			.icon("../../node.png") //
			.shortDescription("Activate certificates for project") //
			.fullDescription("""
						<p>Activate certificates at the project level.</p>
			<p>You can atomically and idempotently activate up to 10 certificates at a time.</p>
			""") //
			.ports(p -> p //
					.addInputPort("Configuration Input", "Configuration data.",
							ConfigPortObject.TYPE) //
					.addOutputTable("Result",
							"Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE) //
			) //
			.model(model -> model //
					.parametersClass(ActivateProjectCertificatesNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("POST",
							"/organization/projects/{project_id}/certificates/activate"))) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[]{"activateProjectCertificates", "POST /organization/projects/{project_id}/certificates/activate"});

	public ActivateProjectCertificatesNodeFactory() {
		// DefaultNodeFactory receives the fully built node, so the constructor adds no behaviour
		// of its own.
		super(NODE);
	}
}
