/*
 * Declares a node that sends a GET request for the metrics of one artifact, named by a category,
 * an identifier type and a value, and maps the reply to a table. The model reads its settings from
 * PlumxMetricsNodeParameters and hands configuration and execution to the shared
 * HttpRequestNodeModel handlers. The configuration port object goes out unchanged on the second
 * output so that nodes can be chained.
 */
package com.bratavan.nodes.library.scopus.operation.plumxmetrics;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class PlumxMetricsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation id and the request path.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Plumx Metrics") //
            .icon("../../node.png") //
            .shortDescription("Retrieve PlumX metrics for an artifact\n") //
            .fullDescription(
                    "\t\t\tReturns PlumX metrics (usage, captures, mentions, social media, citations)\n" +
                            "for a given artifact identifier.\n")
            .sinceVersion(5, 12, 0) //
            .ports(ports -> ports
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(PlumxMetricsNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] {"plumxMetrics", "GET /plumx/{category}/{type}/{value}"}) //
    ;

    /** Instantiates a new node factory. */
    public PlumxMetricsNodeFactory() {
        // Only passes the shared NODE definition to the base factory; no instance keeps state of
        // its own.
        super(NODE);
    }
}
