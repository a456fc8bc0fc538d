/*
 * Builds a three-row Swing options tab (file, purpose, result format) and moves its values to and
 * from a CreateFileNodeSettings instance. loadSettingsFrom first reads stored settings into that
 * instance and then pushes them into the components. saveSettingsTo goes the other way: it pulls
 * component values into the instance, validates them, and only then writes them out. The
 * components are created in createOptionsPanel, which the constructor calls, so both settings
 * methods depend on the constructor having run.
 */
package com.bratavan.nodes.openai.v1.operation.createfile;

import com.bratavan.nodes.openai.v1.FilePicker;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateFileNodeDialog extends NodeDialogPane {

    CreateFileNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private final CreateFileNodeSettings nodeSettings = new CreateFileNodeSettings();

    // components
    private FilePicker file;
    private JComboBox<String> purpose;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Lays out the rows on a GridBagLayout with one reused constraints object. Column 0 holds the
     * right-aligned label, column 1 an empty spacer label, and column 2 the input, which has
     * weightx 1 and horizontal fill so it takes all spare width. Each row resets gridx, weightx,
     * fill and anchor, because the shared constraints would otherwise carry the previous input's
     * values into the next label.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new java.awt.GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints(); // general constraints helper
        c.insets = new java.awt.Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton fileLabel = new LabelButton("File:");
        panel.add(fileLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        file = new FilePicker();
        panel.add(file, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton purposeLabel = new LabelButton("Purpose:");
        panel.add(purposeLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        purpose = new JComboBox<>(CreateFileNodeSettings.PURPOSE_VALUES);
        panel.add(purpose, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Offers only the mappers listed in CreateFileNodeSettings.MAPPERS, and the ResponseMapper
        // renderer decides how each entry is drawn in the list.
        resultFormat = new JComboBox<>(CreateFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.file(file.getFile());
        nodeSettings.purpose((String) purpose.getSelectedItem());
        // The selected mapper is stored only as its identifier string, which getResponseMapper
        // later matches back against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty file field makes this method
        // throw InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        file.setFile(nodeSettings.file());
        purpose.setSelectedItem(nodeSettings.purpose());
        // getResponseMapper returns an element of MAPPERS, the same array the combo box was built
        // from, so the lookup yields an instance the box already contains.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
