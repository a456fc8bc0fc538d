/*
 * Builds the node's single "Options" tab: a JSON editor for the request body and a combo box for
 * choosing how the response becomes a table. The dialog keeps its own settings object and uses it
 * as a go-between. On save, the widget values are copied into it, checked, then written to KNIME
 * settings. On load, the KNIME settings are read into it and pushed back into the widgets.
 */
package com.bratavan.nodes.spoonacular.operation.connectuser;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

class ConnectUserNodeDialog extends NodeDialogPane {

    /**
     * Holds the values between the widgets and the KNIME settings. It is a separate instance from
     * the model's, so the two only share values through saved settings.
     */
    private final ConnectUserNodeSettings nodeSettings = new ConnectUserNodeSettings();

    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    ConnectUserNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor; otherwise values from the previous cell would carry over.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Body
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var label = new LabelButton("Body:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the editor and the combo box both sit in column 2 and
        // line up across rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weightx 1.0, so it takes all extra width while the label
        // column keeps its preferred size.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        c.gridy++;

        // Result Format
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo items are the shared MAPPERS instances, so selecting by the mapper object on
        // load matches these same objects.
        resultFormat = new JComboBox<>(ConnectUserNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty format raises InvalidSettingsException and
        // nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws if the loaded identifier matches no entry in MAPPERS, so
        // loading fails before the combo changes.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
