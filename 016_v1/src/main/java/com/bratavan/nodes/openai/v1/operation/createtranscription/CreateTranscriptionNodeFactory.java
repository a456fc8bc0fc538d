/*
 * Defines the KNIME node that sends a POST request to "/audio/transcriptions" and turns the
 * response into a table. A single static node description declares one configuration input port,
 * plus a result table and a configuration passthrough as outputs. Configure and execute are
 * delegated to HttpRequestNodeModel, and the request body comes from
 * CreateTranscriptionNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.createtranscription;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "CreateTranscription" node.
 *
 */
public class CreateTranscriptionNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The parameters class
     * given here is the one whose body parameters and response mapper the execute step built from
     * buildExecute works with.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Create Transcription") //
            .icon("../../node.png") //
            .shortDescription("Create transcription") //
            .fullDescription(
                    "Transcribes audio into the input language.\n") //
            .ports(p -> p //
                    .addInputPort( //
                            "Configuration Input", //
                            "Configuration data.", //
                            ConfigPortObject.TYPE)
                    .addOutputTable( //
                            "Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(m -> m //
                    .parametersClass(CreateTranscriptionNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("POST",
                            "/audio/transcriptions"))) 
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "createTranscription",
                    "POST /audio/transcriptions" });

    /**
     * Instantiates the node factory.
     */
    public CreateTranscriptionNodeFactory() {
        super(NODE);
    }

}
