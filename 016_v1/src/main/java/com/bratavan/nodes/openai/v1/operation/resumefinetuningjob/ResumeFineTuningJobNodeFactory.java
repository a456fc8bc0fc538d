/*
 * Declares a KNIME node that sends a POST to /fine_tuning/jobs/{fine_tuning_job_id}/resume. Its
 * settings come from ResumeFineTuningJobNodeParameters, and configure and execute are handed to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.resumefinetuningjob;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class ResumeFineTuningJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The configuration port
     * object comes in and is also passed straight back out, and the response goes to the single
     * output table, whose columns depend on the chosen result format.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Resume Fine Tuning Job") //
        .icon("../../node.png") //
        .shortDescription("Resume fine-tuning") //
        .fullDescription("Resume a fine-tune job.\n") //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the" +
                    " input port; it is provided as passthrough for sequentially chaining nodes to declutter" +
                    " your workflow connections)." //
                , ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(ResumeFineTuningJobNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel.buildExecute("POST", "/fine_tuning/jobs/{fine_tuning_job_id}/resume"))) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("resumeFineTuningJob", "POST /fine_tuning/jobs/{fine_tuning_job_id}/resume");

    /**
     * Instantiate the node factory.
     */
    public ResumeFineTuningJobNodeFactory() {
        // The factory adds nothing of its own; all behaviour comes from the shared NODE
        // description.
        super(NODE);
    }

}
