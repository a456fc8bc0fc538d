/*
 * Defines the KNIME node that sends a PATCH request to update one catalog item by its compound ID.
 * The fluent builder sets the node's name, icon, description and ports, and hands configure and
 * execute to the shared HttpRequestNodeModel. That model takes its request settings from
 * UpdateCatalogItemNodeParameters. A configuration port object passes through the node unchanged,
 * so several nodes can share one connection chain.
 */
package com.bratavan.nodes.klaviyo.operation.updatecatalogitem;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateCatalogItemNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Port order matters:
     * the configuration input comes first, then the result table, then the configuration
     * passthrough. The keywords hold the operation id and HTTP route so that node search can find
     * them.
     */
    private static final DefaultNode NODE =
            DefaultNode.create()//
                    .name("Update Catalog Item")//
                    .icon("../../node.png")//
                    .shortDescription("Update Catalog Item")//
                    .fullDescription("""
                            			<p>Update a catalog item with the given item ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>catalogs:write</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_catalog_item.json">OpenAPI Spec</a></p>
                            """)//
                    .sinceVersion(5, 9, 0)//
                    .ports(ports -> ports //
                            .addInputPort("Configuration Input", "Configuration data.",
                                    ConfigPortObject.TYPE)//
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                            .addOutputPort("Configuration Output",
                                    """
                                            Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).\
                                            """,
                                    ConfigPortObject.TYPE))
                    .model(model -> model //
                            .parametersClass(UpdateCatalogItemNodeParameters.class)//
                            .configure(HttpRequestNodeModel::configure)//
                            .execute(HttpRequestNodeModel::execute))//
                    .nodeType(NodeFactory.NodeType.Other)//
                    .keywords("update_catalog_item", "PATCH /api/catalog-items/{id}");

    /**
     * The framework creates the factory through this no-argument constructor, which only passes
     * the prebuilt node description to the superclass.
     */
    public UpdateCatalogItemNodeFactory() {
        super(NODE);
    }

}
