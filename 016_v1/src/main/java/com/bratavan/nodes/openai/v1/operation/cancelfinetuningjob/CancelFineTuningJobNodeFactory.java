/*
 * Registers a node that sends a POST request to /fine_tuning/jobs/{fine_tuning_job_id}/cancel,
 * taking the configuration port as input and producing a result table plus a passthrough of that
 * configuration. Settings come from CancelFineTuningJobNodeParameters, while configure and execute
 * are handed to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.cancelfinetuningjob;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CancelFineTuningJobNodeFactory extends DefaultNodeFactory {

	/**
	 * A single definition shared by every factory instance. The {fine_tuning_job_id} placeholder
	 * is filled from the parameter of the same name that getPathParams returns.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Cancel Fine Tuning Job").icon("../../node.png").shortDescription("Cancel fine-tuning")
		.fullDescription("Immediately cancel a fine-tune job.\n")
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(CancelFineTuningJobNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel.buildExecute("POST", "/fine_tuning/jobs/{fine_tuning_job_id}/cancel")))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords("cancelFineTuningJob", "POST /fine_tuning/jobs/{fine_tuning_job_id}/cancel");

	public CancelFineTuningJobNodeFactory() {
		super(NODE);
	}

}
