/*
 * Builds the settings dialog for the event-appearance search node: one Options tab with a JSON
 * editor for the request body and a drop-down of result formats. The dialog keeps its own settings
 * object as a staging copy. loadSettingsFrom copies stored values into it and then into the
 * widgets, and saveSettingsTo reads the widgets back, validates and writes out. Both widgets are
 * created by createOptionsPanel from the constructor, so they exist before any load or save call.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searcheventappearanceentities;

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

/**
 * <code>NodeDialog</code> for the "Crunchbase" Node.
 *
 */
class SearchEventAppearanceEntitiesNodeDialog extends NodeDialogPane {

    /**
     * Staging copy only: the model holds its own settings instance, and the two meet only through
     * the NodeSettings passed to load and save.
     */
    private final SearchEventAppearanceEntitiesNodeSettings nodeSettings = new SearchEventAppearanceEntitiesNodeSettings();
    /**
     * Assigned in createOptionsPanel; load and save reach the text through getTextArea().
     */
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    SearchEventAppearanceEntitiesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Body
        c.gridy = 0;

        //Label
        c.gridx = 0;
        // The label column takes no spare width and sits right-aligned against the spacer.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        //Spacing
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, so the input of each row lands in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;

        //Component
        c.weightx = 1;
        // Weight 1 with horizontal fill lets the editor take all spare width as the dialog widens;
        // vertical fill is not set, so its height stays at the preferred 300 pixels.
        c.fill = GridBagConstraints.HORIZONTAL;

        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        // JSON highlighting and code folding match the body, which the model sends as
        // application/json.
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        // Result format
        c.gridy++;

        //Label
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        //Spacing
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;

        //Component
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo items are the mapper objects themselves, in MAPPERS order, so the first entry
        // is the table transform.
        resultFormat = new JComboBox<>(SearchEventAppearanceEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The body text is stored as typed; neither this method nor validateSettings checks that
        // it is valid JSON.
        nodeSettings.body(body.getTextArea().getText());
        // The settings keep the mapper's identifier string, not the object; getResponseMapper
        // turns it back into a mapper later.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty format rejects the save with
        // InvalidSettingsException and nothing is stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // Selection works because getResponseMapper returns one of the same MAPPERS instances the
        // combo holds; if the stored identifier matches none, NoSuchElementException leaves this
        // call.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
