/*
 * Builds the settings dialog for a node that posts a JSON body. Its single tab holds a JSON editor
 * for the request body and a combo box of response mappers. The dialog keeps its own settings
 * object as a go-between. Loading copies stored settings into that object and then into the
 * widgets. Saving copies widget values back into it, validates them and writes them out, so a
 * failed validation blocks the save.
 */
package com.bratavan.nodes.brevo.v3.operation.createpaymentrequest;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog of the "CreatePaymentRequest" node.
 */
class CreatePaymentRequestNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings. Its values only matter right after loadSettingsFrom or during
     * saveSettingsTo, since both refill it, one from storage and one from the widgets.
     */
    private final CreatePaymentRequestNodeSettings nodeSettings = new CreatePaymentRequestNodeSettings();

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node.
     */
    CreatePaymentRequestNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before placing its cells. Each row has three columns: a right-aligned label,
        // an empty spacer label, then the input, which takes all extra width through weightx 1.
        var cons = new GridBagConstraints();
        cons.insets = new Insets(2, 2, 2, 2);

        cons.gridy = 0;
        cons.gridx = 0;
        cons.weightx = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.EAST;
        
        var bodyText = new LabelButton("Body:");
        optionsPanel.add(bodyText, cons);
        
        cons.gridx++;
        cons.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), cons);
        
        cons.gridx++;
        cons.weightx = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        var textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        // The field holds the scroll pane, not the text area. Loading and saving reach the text
        // through getTextArea.
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        optionsPanel.add(body, cons);

        cons.gridy++;

        cons.gridx = 0;
        cons.weightx = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.EAST;
        optionsPanel.add(new LabelButton("Result Format:"), cons);
        cons.gridx++;
        cons.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), cons);
        cons.gridx++;
        cons.weightx = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        // The items are the same instances as CreatePaymentRequestNodeSettings.MAPPERS, which lets
        // loadSettingsFrom select the exact object that getResponseMapper returns.
        resultFormat = new JComboBox<>(CreatePaymentRequestNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        optionsPanel.add(resultFormat, cons);

        cons.gridy++;

        return optionsPanel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.body(body.getTextArea().getText());
        // The selected mapper is stored by its identifier string. Validation runs before writing,
        // so an InvalidSettingsException stops the save before anything is written.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        body.getTextArea().setText(nodeSettings.body());
        // A non-editable JComboBox only selects an item that is in its model, so this relies on
        // getResponseMapper returning one of the shared MAPPERS objects. A stored identifier that
        // matches no mapper makes getResponseMapper throw before this call.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
