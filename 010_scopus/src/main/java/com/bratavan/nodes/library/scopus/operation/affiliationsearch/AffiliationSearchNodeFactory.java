/*
 * Registers the Affiliation Search node by building one static node definition and handing it to
 * the framework's default factory. The definition declares a configuration input port, a result
 * table and a configuration output port that passes the input through. Configure and execute are
 * delegated to the shared HttpRequestNodeModel static methods. Everything request-specific, such
 * as the path, query parameters and result mapping, lives in AffiliationSearchNodeParameters,
 * which the model receives as its parameters class.
 */
package com.bratavan.nodes.library.scopus.operation.affiliationsearch;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for 'Affiliation Search'
 */
public final class AffiliationSearchNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The order in which
     * ports are added here fixes their indices: config input first, then the result table, then
     * the config output. The keyword "affiliationSearch" is the same operation id that the
     * parameters class uses to look up extension response mappers.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Affiliation Search") //
                    .icon("../../node.png") //
                    .shortDescription("Affiliation Search\n") //
                    .fullDescription("Boolean search against the Scopus Affiliation Profiles cluster.\n") //
                    .sinceVersion(5, 12, 0) //
                    .ports( //
                            ports -> ports //
                                    .addInputPort( //
                                            "Configuration Input", //
                                            "Configuration data.", //
                                            ConfigPortObject.TYPE //
                                    ) //
                                    .addOutputTable( //
                                            "Result", //
                                            "Result of the request depending on the selected <b>Result Format</b>." //
                                    ) //
                                    .addOutputPort( //
                                            "Configuration Output", //
                                            "Configuration data (this is the same as the input port; it is provided as "
                                                    + "passthrough for sequentially chaining nodes to declutter your workflow "
                                                    + "connections).", //
                                            ConfigPortObject.TYPE //
                                    ) //
                    ) //
                    .model(model -> model.parametersClass(AffiliationSearchNodeParameters.class)
                            .configure(HttpRequestNodeModel::configure)
                            .execute(HttpRequestNodeModel::execute)

                    ).nodeType(NodeFactory.NodeType.Other) //
                    .keywords(new String[] { "affiliationSearch", "GET /search/affiliation" }) //
    ;

    /**
     * Creates a new factory for the node 'Affiliation Search'.
     */
    public AffiliationSearchNodeFactory() {
        // Passes the prebuilt definition to DefaultNodeFactory; the constructor keeps no state of
        // its own.
        super(NODE);
    }

}
