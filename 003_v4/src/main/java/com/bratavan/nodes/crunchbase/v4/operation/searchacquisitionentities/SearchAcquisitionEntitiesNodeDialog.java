/*
 * Builds the Swing options tab for the acquisition search node: a JSON editor for the request body
 * and a drop-down of the response mappers. Values pass through a private settings object.
 * loadSettingsFrom fills that object from the stored settings and then copies its values into the
 * widgets. saveSettingsTo copies the widgets back, validates, and only then writes.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchacquisitionentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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

class SearchAcquisitionEntitiesNodeDialog extends NodeDialogPane {

    private final SearchAcquisitionEntitiesNodeSettings nodeSettings = new SearchAcquisitionEntitiesNodeSettings();

    private RTextScrollPane body;
    /**
     * The combo box holds the mapper objects themselves, so its selection is a ResponseMapper and
     * not an identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    SearchAcquisitionEntitiesNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * All rows share one GridBagConstraints. Each row puts a right-aligned label in column 0, an
     * empty label in column 1, and a field in column 2 that takes all spare width (weightx 1),
     * then moves gridy down by one.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton label = new LabelButton("Body:");
            panel.add(label, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);
            // The dialog keeps the scroll pane and reaches the text later through getTextArea. Its
            // preferred size is 400 by 300 pixels.
            body = new RTextScrollPane(textArea);
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);
            c.gridy++;
        }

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
        resultFormat =
            new JComboBox<>(SearchAcquisitionEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an invalid entry raises InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns an element of the same MAPPERS array the combo box was built
        // from, so the selection finds it. A stored format that matches no mapper throws
        // NoSuchElementException here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
