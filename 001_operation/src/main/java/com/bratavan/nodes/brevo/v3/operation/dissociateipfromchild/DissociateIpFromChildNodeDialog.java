/*
 * Builds the Swing options tab for the dissociate-IP node and moves values between its widgets and
 * a DissociateIpFromChildNodeSettings instance. The constructor lays out three label/input rows
 * once. loadSettingsFrom fills the settings object from stored settings and then copies its values
 * into the text field, the JSON editor and the combo box. saveSettingsTo copies the widgets back,
 * validates, and only then writes. The one settings object is the state shared between these two
 * calls.
 */
package com.bratavan.nodes.brevo.v3.operation.dissociateipfromchild;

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
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class DissociateIpFromChildNodeDialog extends NodeDialogPane {

    /**
     * Carries values between the widgets and the KNIME settings; the same instance is reused for
     * every load and save.
     */
    private final DissociateIpFromChildNodeSettings nodeSettings = new DissociateIpFromChildNodeSettings();

    private JTextField childIdentifier;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    DissociateIpFromChildNodeDialog() {
        addTab("Options", this.createOptionsPanel());
    }

    /**
     * Each row follows one three-column pattern: a right-anchored label in column 0 with no
     * stretch, an empty JLabel in column 1, and the input in column 2 with weightx 1 and
     * horizontal fill, so the input takes all spare width; gridy is incremented after each row,
     * giving rows 0, 1 and 2.
     */
    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        // Two-pixel insets on every side keep neighbouring cells apart.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Parameter childIdentifier
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
        panel.add(childIdentifierLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        childIdentifier = new JTextField(30);
        panel.add(childIdentifier, c);

        c.gridy++;

        // Parameter body
        c.gridx = 0;
        // Weight, fill and anchor are reset because the shared constraints object still holds the
        // previous row's input-column values.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The body editor highlights JSON and supports folding; the field keeps the 400x300 scroll
        // pane, so the text is always read and written through getTextArea().
        var bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        c.gridy++;
        
        // Parameter resultFormat
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the shared MAPPERS array, drawn by the mapper's own cell renderer.
        resultFormat = new JComboBox<>(DissociateIpFromChildNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;


        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values are copied into nodeSettings before validation, so a failing check throws
        // InvalidSettingsException back to the dialog and nothing is written to settings.
        nodeSettings.childIdentifier(childIdentifier.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings are loaded first, so the widgets show stored values or, for missing keys, the
        // defaults from the settings class.
        nodeSettings.loadSettingsFrom(settings);

        childIdentifier.setText(nodeSettings.childIdentifier());
        body.getTextArea().setText(nodeSettings.body());
        // Selects the mapper whose identifier equals the stored result format; getResponseMapper
        // throws if none matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
