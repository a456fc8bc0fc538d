/*
 * Defines the KNIME node that pauses a fine-tuning job with a POST to
 * /fine_tuning/jobs/{fine_tuning_job_id}/pause. The definition is built once into a static
 * DefaultNode and passed to DefaultNodeFactory by the constructor. HttpRequestNodeModel performs
 * configure and execute. PauseFineTuningJobNodeParameters supplies the job ID and result format,
 * and declares no request body.
 */
package com.bratavan.nodes.openai.v1.operation.pausefinetuningjob;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class PauseFineTuningJobNodeFactory extends DefaultNodeFactory {
    /**
     * Shared by every factory instance. The path placeholder name must match the
     * fine_tuning_job_id parameter that getPathParams returns.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Pause Fine Tuning Job")
            .icon("../../node.png")
            .shortDescription("Pause fine-tuning")
            .fullDescription("Pause a fine-tune job.\n")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(PauseFineTuningJobNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/fine_tuning/jobs/{fine_tuning_job_id}/pause"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("pauseFineTuningJob", "POST /fine_tuning/jobs/{fine_tuning_job_id}/pause");

    public PauseFineTuningJobNodeFactory() {
        super(NODE);
    }
}
