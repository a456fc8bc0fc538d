/*
 * Declares the Me Cases List node once, as a static definition, and hands it to the default
 * factory base. It uses the same port layout as the other operation nodes: a configuration input,
 * then a result table and a configuration output. Configure and execute are delegated to the
 * shared HTTP request model, while the request itself is described by the parameters class.
 */
package com.bratavan.nodes.openlegaldata.de.operation.mecaseslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * NodeFactory for the Me Cases List node.
 */
public final class MeCasesListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The keywords carry the
     * operation id and the GET path, so a search on either one finds this node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Me Cases List") //
            .icon("../../node.png") //
            .shortDescription("Your cases.") //
            .fullDescription("""
            Lists cases created by the authenticated API token.
            """) //
            .sinceVersion(5, 9, 0) //
    		.ports(ports -> ports //
    				.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
    				.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
    				.addOutputPort("Configuration Output",
    						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
    						ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(MeCasesListNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("api_me_cases_list", "GET /api/me/cases/") //
            ;

    public MeCasesListNodeFactory() {
        super(NODE);
    }

}
