/*
 * Registers a KNIME node that sends GET /api/me/laws/ and writes the response into a table. The
 * static definition wires the parameter class to the shared HttpRequestNodeModel configure and
 * execute steps. It takes a configuration port in and passes that same configuration out next to
 * the result table for chaining further nodes.
 */
package com.bratavan.nodes.openlegaldata.de.operation.melawslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class MeLawsListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance; the first keyword repeats the
     * operation id the parameter class uses to look up extension response mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Me Laws List") //
            .icon("../../node.png") //
            .shortDescription("Your laws.") //
            .fullDescription("Lists laws created by the authenticated API token.\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", """
                                    Configuration data (this is the same as the input port; \
                                    it is provided as passthrough for sequentially chaining nodes \
                                    to declutter your workflow connections).\
                                    """,
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(MeLawsListNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("api_me_laws_list", "GET /api/me/laws/");

    /**
     * Passes the prebuilt static definition to DefaultNodeFactory; the factory holds no
     * per-instance state.
     */
    public MeLawsListNodeFactory() {
        super(NODE);
    }

}
