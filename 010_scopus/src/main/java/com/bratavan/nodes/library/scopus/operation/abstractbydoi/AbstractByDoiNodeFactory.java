/*
 * Describes a KNIME node that requests a Scopus abstract by DOI, with the whole node definition
 * built once in a static field and handed to DefaultNodeFactory. The node reads a configuration
 * port and writes a result table, and it offers the same configuration again on a second output so
 * that nodes can be chained. Configure and execute are delegated to HttpRequestNodeModel, and the
 * dialog settings come from AbstractByDoiNodeParameters.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbydoi;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AbstractByDoiNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The keyword "GET
     * /abstract/doi/{doi}" matches the method and path that the parameters class puts into each
     * request.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
            .name("Abstract by Doi") //
            .icon("../../node.png") //

            .shortDescription("""
                Retrieve abstract by DOI
                """) //
            .fullDescription("""
                Not every abstract contains a DOI.
                """) //
            .sinceVersion(5, 12, 0) //

            .ports(ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.",
                              ConfigPortObject.TYPE)
                .addOutputTable("Result",
                                "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                               "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                               ConfigPortObject.TYPE)) //

            .model(model -> model //
                .parametersClass(AbstractByDoiNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //

            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("abstractByDoi", "GET /abstract/doi/{doi}"); //

    /** Node factory. */
    public AbstractByDoiNodeFactory() {
        super(NODE);
    }
}
