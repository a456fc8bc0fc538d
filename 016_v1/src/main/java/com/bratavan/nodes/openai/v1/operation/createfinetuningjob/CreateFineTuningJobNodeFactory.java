/*
 * Defines a KNIME node that sends a POST request to the /fine_tuning/jobs path and turns the reply
 * into a table. The static NODE description wires one configuration input port, a result table and
 * a configuration passthrough output. Configure and execute are delegated to HttpRequestNodeModel,
 * which reads its settings from CreateFineTuningJobNodeParameters. The constructor hands that one
 * shared description to DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.createfinetuningjob;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Node factory for the KNIME node: Create Fine Tuning Job.</p>
 *
 * <p>Documentation can be found in
 * {@link com.bratavan.nodes.openai.v1.operation.createfinetuningjob.CreateFineTuningJobNodeParameters}
 * (user-facing settings, structured as {@link org.knime.node.parameters.NodeParameters}),
 * {@link com.bratavan.nodes.openai.v1.HttpRequestNodeModel}
 * (node execution including input and output handling).</p>
 */
public class CreateFineTuningJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The HTTP method and
     * path given to buildExecute are the only request-specific values here; the body and the
     * result format come from the parameters class named in parametersClass.
     */
    private static final DefaultNode NODE =
        DefaultNode
            .create() //
            .name("Create Fine Tuning Job") //
            .icon("../../node.png") //
            .shortDescription("Create fine-tuning job") //
            .fullDescription("""
			\t\t\t<p>Creates a fine-tuning job which begins the process of creating a new model from a given dataset.</p>
			<p>Response includes details of the enqueued job including job status and the name of the fine-tuned models once complete.</p>
			<p><a href="https://platform.openai.com/docs/guides/model-optimization">Learn more about fine-tuning</a></p>
			""") //
            .ports(pb -> pb
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE) //
            ) //
            .model(mb -> mb
                .parametersClass(CreateFineTuningJobNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel.buildExecute("POST", "/fine_tuning/jobs")) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("createFineTuningJob", "POST /fine_tuning/jobs");

    /**
     * Every instance passes the same static NODE, so no per-instance state exists.
     */
    public CreateFineTuningJobNodeFactory() {
        super(NODE);
    }
}
