/*
 * Registers the node that deletes a multilingual glossary through the v3 glossary endpoint. The
 * static NODE description declares a configuration input, a result table and a configuration
 * output that passes the input through for chaining. Configure and execute are the shared
 * HttpRequestNodeModel methods, driven by the request from
 * DeleteMultilingualGlossaryNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.deletemultilingualglossary;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The factory class for the node.
 */
public final class DeleteMultilingualGlossaryNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load and reused by every factory instance. The keywords pair the
     * operation id with the DELETE path on v3, and parametersClass decides which settings object
     * the model creates.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Delete Multilingual Glossary") //
            .icon("../../node.png") //
            .shortDescription("Delete a Glossary") //
            .fullDescription("Deletes the specified glossary.\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports // Input ports
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(DeleteMultilingualGlossaryNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("deleteMultilingualGlossary", "DELETE /v3/glossaries/{glossary_id}");


    /**
     * Hands the shared NODE to DefaultNodeFactory, so each instance describes the same node.
     */
    public DeleteMultilingualGlossaryNodeFactory() {
        super(NODE);
    }

}
