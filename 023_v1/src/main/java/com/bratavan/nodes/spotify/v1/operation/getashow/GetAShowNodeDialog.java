/*
 * Builds a one-tab Swing dialog with three rows and copies values between those widgets and a
 * private GetAShowNodeSettings instance. The rows are an optional market text field gated by a
 * check box, an id field and a result-format combo box. KNIME calls loadSettingsFrom to fill the
 * widgets from stored settings and saveSettingsTo to push them back. Saving runs the settings'
 * validation before anything is written, so a blank id or format rejects the dialog. The market
 * field's enabled state follows the check box through updateComponents, which the check box, its
 * clickable label and loading each call.
 */
package com.bratavan.nodes.spotify.v1.operation.getashow;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class GetAShowNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused across loads and saves; saveSettingsTo overwrites all four values from
     * the widgets before writing, so nothing stale from an earlier load leaks into the output.
     */
    private final GetAShowNodeSettings nodeSettings;

    private JTextField market;
    private JCheckBox marketEnabled;
    private JTextField id;
    private JComboBox<ResponseMapper> resultFormat;

    GetAShowNodeDialog() {
        nodeSettings = new GetAShowNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label in column 0, a check box or empty
     * filler in column 1, and the input in column 2. Only the input gets weightx 1, so extra width
     * goes to it. The one constraints object is reused, so every row resets gridx, weightx, fill
     * and anchor before adding.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the check box by code. setSelected does not fire the check
        // box's action listener, so updateComponents must be called here explicitly.
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label fills column 1 so the id field starts in the same column as the market
        // field.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box lists the shared MAPPERS array in its declared order; the renderer
        // controls how each mapper is displayed.
        resultFormat = new JComboBox<>(GetAShowNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Greys out the market field when the check box is clear; the text is kept and still saved,
     * but the model ignores it.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.id(id.getText());
        // Only the mapper's identifier string is stored, not the mapper object; getResponseMapper
        // later resolves it back to an entry of MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty id makes this method throw and the settings
        // object passed in receives nothing.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        id.setText(nodeSettings.id());
        // getResponseMapper returns the same instance held in MAPPERS, which lets the combo box
        // find and select it by equality.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after loading because setSelected above does not trigger the listener that
        // normally syncs the market field.
        updateComponents();
    }
}
