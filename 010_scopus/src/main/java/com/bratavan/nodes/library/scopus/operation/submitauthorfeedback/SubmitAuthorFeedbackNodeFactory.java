/*
 * Defines a node that POSTs author-profile feedback to /feedback/author. The whole definition is
 * one static DefaultNode that is built when the class loads. Dialog settings and the request body
 * come from SubmitAuthorFeedbackNodeParameters. Configure and execute are handed to the static
 * methods of HttpRequestNodeModel. The node has one configuration input, one result table and one
 * configuration output.
 */
package com.bratavan.nodes.library.scopus.operation.submitauthorfeedback;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class SubmitAuthorFeedbackNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. The keywords carry the operation id and the
     * POST route, so a search for either one finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Submit Author Feedback")
        .icon("../../node.png")
        .shortDescription("Submit author profile feedback\n")
        .fullDescription("""
            			Allows authors (authenticated via OAuth) to submit corrections or
            updates to their Scopus author profile.
            """)
        .sinceVersion(5, 12, 0)
        .ports(ports -> ports
            .addInputPort(
                "Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable(
                "Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort(
                "Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for "
                    + "sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(SubmitAuthorFeedbackNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("submitAuthorFeedback", "POST /feedback/author");

    /**
     * Takes no arguments and only passes the shared static definition to DefaultNodeFactory.
     */
    public SubmitAuthorFeedbackNodeFactory() {
        super(NODE);
    }

}
