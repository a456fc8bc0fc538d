/*
 * Builds the node's single "Options" tab, with a JSON-highlighting editor for the request body and
 * a combo box for the response mapper. Stored settings reach the widgets through a private
 * CreateUpdateCategoryNodeSettings instance. loadSettingsFrom fills that instance from the stored
 * settings and then pushes its values into the widgets. saveSettingsTo works the other way: it
 * reads the widgets into the instance, validates it and writes it out. The editor and combo box
 * fields are set while the panel is built in the constructor, so both save and load depend on that
 * construction having run first.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdatecategory;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateUpdateCategoryNodeDialog extends NodeDialogPane {

    /**
     * Acts as the go-between for the widgets and the NodeSettings objects, so conversion and
     * defaults are handled in one place.
     */
    private final CreateUpdateCategoryNodeSettings nodeSettings =
            new CreateUpdateCategoryNodeSettings();

    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    CreateUpdateCategoryNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row block below resets gridx,
        // weightx, fill and anchor. Otherwise the previous row's stretching input settings would
        // leak into the next label.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Body (JSON)
        {
            // Each row has three columns: a right-aligned label in column 0, an empty spacer label
            // in column 1, and in column 2 the input, which alone gets weightx 1 and takes the
            // extra width.
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            var label = new LabelButton("Body:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            // Text area input
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            var textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            // JSON highlighting only helps with editing; the text is saved as typed, with no check
            // that it parses.
            textArea.setSyntaxEditingStyle("text/json");
            textArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(textArea);
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);

            // Moves to the next row so the Result Format block lays out below the editor.
            c.gridy++;
        }

        // Result Format
        {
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
            // Fills the combo box from the shared MAPPERS array. JComboBox built from a non-empty
            // array selects its first element, so a mapper is selected even before settings are
            // loaded.
            resultFormat = new JComboBox<>(CreateUpdateCategoryNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

            c.gridy++;
        }

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The widgets are copied into nodeSettings before validation, so validateSettings checks
        // exactly what the user entered.
        nodeSettings.body(body.getTextArea().getText());
        // Stores only the mapper's identifier string; loadSettingsFrom turns it back into a mapper
        // object through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an empty result format raises InvalidSettingsException,
        // and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns an element of MAPPERS, the same array that backs the combo
        // box, so the selection matches by identity. If the stored identifier matches no mapper,
        // that call throws before any widget changes.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
