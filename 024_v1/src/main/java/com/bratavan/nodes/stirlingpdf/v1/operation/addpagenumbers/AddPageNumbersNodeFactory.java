/*
 * Defines the Add Page Numbers node and hands all of its work to the shared HTTP request model.
 * The dialog and request content come from AddPageNumbersNodeParameters, while configure and
 * execute go to HttpRequestNodeModel. The node takes one configuration port in and gives back a
 * result table and the same configuration, so such nodes can be chained in sequence.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpagenumbers;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the <em>Add Page Numbers</em> node.
 */
public final class AddPageNumbersNodeFactory extends DefaultNodeFactory {

    /**
     * Built once as a static constant, so every factory instance shares one definition; the
     * keywords hold the operation id and the endpoint route, so searching for either finds this
     * node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Add Page Numbers") //
        .icon("../../node.png") //
        .shortDescription("Add page numbers to a PDF document") //
        .fullDescription(
            """
                This operation takes an input PDF file and adds page numbers to it. Input:PDF Output:PDF Type:SISO
                """.stripIndent()) //
        .sinceVersion(5, 7, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", """
                Result of the request depending on the selected <b>Result Format</b>.\
                """.stripIndent()) //
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided as passthrough for sequentially \
                chaining nodes to declutter your workflow connections).\
                """.stripIndent(), ConfigPortObject.TYPE))
        .model(m -> m //
            .parametersClass(AddPageNumbersNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("addPageNumbers", "POST /api/v1/misc/add-page-numbers"); //

    /**
     * Creates new instance.
     */
    public AddPageNumbersNodeFactory() {
        // Hands the shared definition to DefaultNodeFactory; the factory keeps no state of its
        // own.
        super(NODE);
    }

}
