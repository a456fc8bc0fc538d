/*
 * Declares the KNIME node for the Scopus author search. A single static `DefaultNode` definition
 * sets the node's name, description, ports, keywords and model hooks. The model links
 * `AuthorSearchNodeParameters` to the shared `HttpRequestNodeModel` `configure` and `execute`
 * steps, which run the request described by those parameters.
 */
package com.bratavan.nodes.library.scopus.operation.authorsearch;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Author Search
 */
public final class AuthorSearchNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The configuration port
     * object comes in on one input and leaves again on the second output. The result table sits
     * between them, and its columns depend on the chosen result format.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
            .name("Author Search") //
            .icon("../../node.png") //
            .shortDescription("""
                Author Search
                """) //
            .fullDescription("""
                Search against the Scopus Author Profiles cluster.
                """) //
            .sinceVersion(5, 12, 0) //
            .ports(//
                    ports -> ports.addInputPort("Configuration Input", """
                            Configuration data.""", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", """
                            Result of the request depending on the selected <b>Result Format</b>.""") //
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is provided as passthrough \
                            for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(AuthorSearchNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] {"authorSearch", "GET /search/author"});

    /** Constructor */
    public AuthorSearchNodeFactory() {
        // Hands the shared static definition to `DefaultNodeFactory`, so all instances describe an
        // identical node.
        super(NODE);
    }

}
