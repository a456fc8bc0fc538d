/*
 * Declares a workflow node that issues a GET request for catalog items. It sets the node's name,
 * icon, help text and search keywords, and gives it one configuration input port, a result table
 * output and a configuration output. It hands configure and execute to the shared
 * HttpRequestNodeModel routines and names GetCatalogItemsNodeParameters as the settings class
 * those routines work with.
 */
package com.bratavan.nodes.klaviyo.operation.getcatalogitems;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetCatalogItemsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class is initialised and shared by every factory instance. The order of
     * the addInputPort, addOutputTable and addOutputPort calls fixes the port order, so the table
     * comes before the configuration output. The keywords carry the operation id and the method
     * plus path so the node can be found by either.
     */
    private static final DefaultNode NODE =
            DefaultNode.create()
                .name("Get Catalog Items")
                .icon("../../node.png")
                .shortDescription("Get Catalog Items")
                .fullDescription("\t\t\t<p>Get all catalog items in an account.</p>\n<p>Catalog items can be sorted by the following fields, in ascending and descending order:\n<tt>created</tt></p>\n<p>Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog type is <tt>$default</tt>.</p>\n<p>Returns a maximum of 100 items per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>\n<p><b>Scopes:</b>\n<tt>catalogs:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_catalog_items.json\">OpenAPI Spec</a></p>\n")
                .sinceVersion(5, 9, 0)
                .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
                )
                .model(model -> model
                    .parametersClass(GetCatalogItemsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
                )
                .nodeType(NodeFactory.NodeType.Other)
                .keywords("get_catalog_items", "GET /api/catalog-items");

    /**
     * The node framework creates factories through this no-argument constructor, which passes the
     * shared static description up to DefaultNodeFactory.
     */
    public GetCatalogItemsNodeFactory() {
        super(NODE);
    }
}
