/*
 * Defines the node that fetches a single catalog category bulk update job by its ID through a GET
 * request. The static node description declares the ports and links the dialog settings class. Its
 * configure and execute steps are both handed to the shared HTTP request model. The configuration
 * port object comes in on the first port and goes back out on the last, so several nodes can be
 * chained on one configuration.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecategoriesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkUpdateCategoriesJobNodeFactory extends DefaultNodeFactory {

        /**
         * Built once when the class loads and shared by every factory instance. The model section
         * passes only the parameters class. Request building and result mapping therefore come
         * from GetBulkUpdateCategoriesJobNodeParameters, through the shared configure and execute
         * methods.
         */
        private static final DefaultNode NODE = //
            DefaultNode.create() //
                .name("Get Bulk Update Categories Job") //
                .icon("../../node.png") //
                .shortDescription("Get Bulk Update Categories Job") //
                .fullDescription("""
        \t\t\t<p>Get a catalog category bulk update job with the given job ID.</p>
        <p>An <tt>include</tt> parameter can be provided to get the following related resource data: <tt>categories</tt>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
        <p><b>Scopes:</b>
        <tt>catalogs:read</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_update_categories_job.json">OpenAPI Spec</a></p>
        """) //
                .sinceVersion(5, 9, 0) //
                .ports( //
                    ports -> ports //
                        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                        .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
                .model(model -> model //
                    .parametersClass(GetBulkUpdateCategoriesJobNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
                .keywords("get_bulk_update_categories_job", "GET /api/catalog-category-bulk-update-jobs/{job_id}");

        /**
         * Hands the shared static description to the default factory, so the constructor holds no
         * state of its own.
         */
        public GetBulkUpdateCategoriesJobNodeFactory() {
            super(NODE);
        }

}
