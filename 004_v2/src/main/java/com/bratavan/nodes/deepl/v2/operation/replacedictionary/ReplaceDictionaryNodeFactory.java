/*
 * Registers the Replace Dictionary node from one static description. It takes a configuration
 * input, produces a result table, and passes the configuration through to a second output so nodes
 * can be chained. The model reads ReplaceDictionaryNodeParameters and hands both configure and
 * execute to the shared HttpRequestNodeModel. The keywords carry the operation id and the HTTP
 * method and path, so the node can be found by either.
 */
package com.bratavan.nodes.deepl.v2.operation.replacedictionary;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ReplaceDictionaryNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Replace Dictionary").icon("../../node.png")
            .shortDescription("Replaces or creates a dictionary in the glossary with the specified entries.").fullDescription("""
                \n""").sinceVersion(5, 9, 0).ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            """
                                        	Result of the request depending on the selected <b>Result Format</b>.""")
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is provided as passthrough \
                            for sequentially chaining nodes to declutter your workflow connections).""",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(ReplaceDictionaryNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
        	.nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "replaceDictionary", "PUT /v3/glossaries/{glossary_id}/dictionaries" });

    /**
     * Hands the prebuilt description to DefaultNodeFactory, which builds the node from it.
     */
    public ReplaceDictionaryNodeFactory() {
        super(NODE);
    }

}
