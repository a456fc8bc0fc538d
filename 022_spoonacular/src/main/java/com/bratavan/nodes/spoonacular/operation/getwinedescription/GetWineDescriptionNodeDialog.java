/*
 * Builds the Swing options tab for the wine description node and copies values between its two
 * inputs and a GetWineDescriptionNodeSettings instance. The framework calls loadSettingsFrom to
 * fill the wine text field and the result format combo box from stored settings, and
 * saveSettingsTo to read them back, validate them and write them out. The combo box lists the
 * mapper objects from GetWineDescriptionNodeSettings.MAPPERS, while the settings hold only a
 * mapper identifier string, so both directions translate between the two.
 */
package com.bratavan.nodes.spoonacular.operation.getwinedescription;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "GetWineDescription" operation node.
 *
 * @see GetWineDescriptionNodeModel
 */
class GetWineDescriptionNodeDialog extends NodeDialogPane {

    /**
     * Working copy that bridges the stored NodeSettings and the Swing fields; it is a separate
     * instance from the one the model creates.
     */
    private final GetWineDescriptionNodeSettings nodeSettings;

    private JTextField wine;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    GetWineDescriptionNodeDialog() {

        nodeSettings = new GetWineDescriptionNodeSettings();

        // The panel must be built here so that wine and resultFormat exist before the framework
        // calls loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        GridBagConstraints c;
        LabelButton label;

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding its components.
        c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Wine
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        label = new LabelButton("Wine:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the middle column, so the input sits in column 2, the only column
        // with weightx 1, which lets it take the extra width.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.wine = new JTextField(30);
        panel.add(this.wine, c);

        // Result Format

        c.gridy++;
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
        this.resultFormat = new JComboBox<>(GetWineDescriptionNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.wine(wine.getText());
        // The combo box holds mapper objects, but only the mapper's identifier string goes into
        // the settings.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes an empty wine field throw InvalidSettingsException, so
        // the dialog reports it instead of saving it.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        wine.setText(nodeSettings.wine());
        // The stored identifier is turned back into a mapper; getResponseMapper throws
        // NoSuchElementException when no entry of MAPPERS has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
