/*
 * Registers the Page Size node with KNIME by building one static node description and handing it
 * to the default factory base class. The node takes a configuration port in and emits a result
 * table plus the same configuration port out. Dialog settings come from PageSizeNodeParameters,
 * while configure and execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagesize;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * KNIME API NodeFactory v1 for node Page Size.
 */
public final class PageSizeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * the operation id and the method and path that PageSizeNodeParameters posts to, so a search
     * for either one finds the node.
     */
    private static final DefaultNode NODE =
    DefaultNode.create() //
        .name("Page Size") //
        .icon("../../node.png") //
        .shortDescription("Checks if a PDF is of a certain size") //
        .fullDescription("Input:PDF Output:Boolean Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> //
            ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(PageSizeNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(
            new String[]{"pageSize", "POST /api/v1/filter/filter-page-size"});

    public PageSizeNodeFactory() {
        super(NODE);
    }

}
