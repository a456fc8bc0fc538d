/*
 * Registers the page count operation as a node by building one node definition: its name and
 * texts, a configuration input, a result table, and a configuration output offered as a
 * passthrough for chaining. Settings come from PageCountNodeParameters, while configure and
 * execute are delegated to HttpRequestNodeModel. The keywords repeat the endpoint path that the
 * parameters class posts to, so a change of path belongs in both places.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagecount;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class PageCountNodeFactory extends DefaultNodeFactory {

    /**
     * Kept in a static final field so every factory instance hands the same definition to the
     * superclass; the builder chain runs once, when the class is initialized.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Page Count") //
        .icon("../../node.png") //
        .shortDescription("Checks if a PDF is greater, less or equal to a setPageCount") //
        .fullDescription("Input:PDF Output:Boolean Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports( //
            ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is "
                    + "provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(PageCountNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("pageCount", "POST /api/v1/filter/filter-page-count");

    public PageCountNodeFactory() {
        super(NODE);
    }
}
