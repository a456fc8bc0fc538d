/*
 * Builds the Swing options tab for configuring a batch grocery-product classification call: a
 * locale field gated by a checkbox, a JSON body editor, and a result-format chooser. The dialog
 * keeps its own settings object as a staging area. On load, stored settings are read into that
 * object and pushed into the widgets. On save, widget values are copied back, validated, and
 * written out. One constraints object lays out all three rows in a three-column grid: a
 * right-aligned label, a checkbox or placeholder, and a stretching input.
 */
package com.bratavan.nodes.spoonacular.operation.classifygroceryproductbulk;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

/**
 * <code>NodeDialog</code> for the
 * "ClassifyGroceryProductBulk" Node.
 */
class ClassifyGroceryProductBulkNodeDialog extends NodeDialogPane {

    /**
     * This is a separate instance from the one the node model holds; it lives only to carry values
     * between the widgets and the settings store.
     */
    private final ClassifyGroceryProductBulkNodeSettings nodeSettings = new ClassifyGroceryProductBulkNodeSettings();
    private JTextField locale;
    /**
     * The checkbox decides whether the locale text field is editable, and it is stored so the
     * model knows whether to send the locale query parameter.
     */
    private JCheckBox localeEnabled;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here
     * will show up when double clicking on a node in KNIME Analytics Platform.
     */
    ClassifyGroceryProductBulkNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // A single constraints object is reused for every cell. Each row must therefore reset
        // gridx, weightx, fill and anchor, or the previous row's last-cell values carry over.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        int y = 0;
        int x = 0;

        // row: "Locale:"
        {
            c.gridy = y;
            c.gridx = x;
            // With weightx 0 in the first two columns, all extra horizontal space goes to the
            // third column, whose weightx is 1.
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            final LabelButton label = new LabelButton("Locale:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;

            this.localeEnabled = new JCheckBox();
            // Clicking the checkbox itself fires this listener, so the text field's enabled state
            // follows the tick at once.
            this.localeEnabled.addActionListener(e -> updateComponents());
            // The label acts as a second toggle: it flips the checkbox in code, and since
            // setSelected fires no ActionEvent, updateComponents has to be called here by hand.
            label.addActionListener(e -> {
                this.localeEnabled.setSelected(!this.localeEnabled.isSelected());
                updateComponents();
            });
            panel.add(this.localeEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            // The 30 columns only set the field's preferred width; the HORIZONTAL fill still lets
            // it grow with the dialog.
            this.locale = new JTextField(30);
            panel.add(this.locale, c);

            y++;
        }
        // row: "Body:"
        {
            c.gridy = y;
            c.gridx = x;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            final LabelButton label = new LabelButton("Body:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty label fills the checkbox column so the editor lands in column 2, lined up
            // with the locale field above.
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            // A syntax-highlighting editor in JSON mode with code folding, wrapped in a scroll
            // pane that asks for 400 by 300 pixels.
            final RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);
            this.body = new RTextScrollPane(textArea);
            this.body.setPreferredSize(new Dimension(400, 300));
            panel.add(this.body, c);

            y++;
        }
        // row: "Result Format:"
        {
            c.gridy = y;
            c.gridx = x;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            final LabelButton label = new LabelButton("Result Format:");
            panel.add(label, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            // The combo lists the settings' MAPPERS array in its order, and the custom renderer
            // decides how each mapper is shown.
            resultFormat = new JComboBox<>(ClassifyGroceryProductBulkNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

            y++;
        }

        return panel;
    }

    /**
     * Disabling the field leaves its text in place, so unticking and re-ticking the box keeps what
     * the user typed.
     */
    private void updateComponents() {
        locale.setEnabled(localeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Widgets are copied into the staging object first, then validated, then written. A
        // validation failure throws before saveSettingsTo, so nothing is written.
        nodeSettings.locale(locale.getText());
        nodeSettings.localeEnabled(localeEnabled.isSelected());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier string is stored; the model later finds the mapper again by
        // matching this identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Keys missing from the stored settings take the staging object's defaults, so the widgets
        // below always receive a value.
        nodeSettings.loadSettingsFrom(settings);
        locale.setText(nodeSettings.locale());
        localeEnabled.setSelected(nodeSettings.localeEnabled());
        body.getTextArea().setText(nodeSettings.body());
        // The combo selects the item equal to the mapper looked up from the stored identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Setting the checkbox in code fires no ActionEvent, so the locale field's enabled state
        // is refreshed explicitly at the end.
        updateComponents();
    }

}
